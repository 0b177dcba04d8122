/*
 * Runs a subclass's doInBackground on a shared thread pool and hands its return value to
 * onPostExecute on the main thread through a Handler bound to the main looper. execute checks and
 * advances the volatile status, calls onPreExecute on the caller's thread, stores the parameters
 * in the worker and submits a FutureTask wrapping it. The worker marks itself invoked and posts
 * its result, while the future's done hook posts only when the worker never ran. The handler calls
 * onPostExecute unless the cancelled flag is set, then marks the task FINISHED.
 */
package com.evnelix.common.asynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for a task whose doInBackground runs on a pool thread and whose result reaches
 * onPostExecute on the main thread. Each instance can be executed once.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "AsyncTask";
	private static int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final int corePoolSize;
	private static final ThreadFactory threadFactory;
	private static final BlockingQueue<Runnable> workQueue;
	public static final ThreadPoolExecutor threadPool;
	public static final Executor serialExecutor;

	public static interface Listener {
	}

	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,

		/**
		 * Indicates that the task is running.
		 */
		RUNNING,

		/**
		 * Indicates that {@link AsyncTask#onPostExecute(Object)} has finished.
		 */
		FINISHED,
	}

	static {
		Log.i(LOG_TAG, "CPU " + "\uff1a "+ cpuCount);
		corePoolSize = cpuCount;
		threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
			}
		};
		workQueue = new SynchronousQueue<Runnable>();
		
		// A SynchronousQueue holds nothing, so each submission either finds an idle thread or
		// starts a new one, up to Integer.MAX_VALUE, and work never waits in a queue; threads
		// above the core count exit after 10 idle seconds.
		threadPool = new ThreadPoolExecutor(corePoolSize, Integer.MAX_VALUE, 10, TimeUnit.SECONDS,
				workQueue, threadFactory);
		serialExecutor = new SerialExecutor();
		// If the class is first loaded off the main thread, the handler is bound explicitly to the
		// main looper, because the no-argument Handler constructor would bind to the loading
		// thread's looper instead.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler = new MainHandler(Looper.getMainLooper());
		} else {
			mainHandler = new MainHandler();
		}
		
		// execute always submits here; serialExecutor is only used when called directly.
		defaultExecutor = threadPool;
	}

	/**
	 * Volatile because execute reads and writes it on the caller's thread while the handler sets
	 * FINISHED on the main thread.
	 */
	private volatile Status status = Status.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set by the worker before doInBackground starts; done() reads it so a result the worker
	 * already posted is not posted a second time.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();
	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
		public final Result call() throws Exception {
			taskInvoked.set(true);
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return postResult(doInBackground(params));
		}
	};
	private final FutureTask<Result> future;

	protected static MainHandler mainHandler;
	private static volatile Executor defaultExecutor;

	private Listener listener;
	
	public AsyncTask() {
		// done() runs once the future completes, whether normally, with an exception or by
		// cancellation.
		future = new FutureTask<Result>(worker) {
			@Override
			protected final void done() {
				try {
					Result result = get();
					if (!taskInvoked.get()) {
						postResult(result);
					}
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, e);
				} catch (ExecutionException e) {
					// An exception from doInBackground is rethrown, wrapped, on the pool thread.
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					// Cancelled before call() ran, so nothing was posted yet; posting null lets
					// the handler still move status to FINISHED.
					if (!taskInvoked.get()) {
						postResult(null);
					}
				}
			}
		};
	}

	private Result postResult(Result result) {
		// The result is wrapped as a one-element varargs array, which MainHandler reads back as
		// data[0].
		mainHandler.obtainMessage(MainHandler.FINIFSHED_TASK, new TaskResult<Result>(this, result)).sendToTarget();
		return result;
	}

	protected void onPreExecute() {
	}
	protected abstract Result doInBackground(Params... params);
	
	protected void onProgressUpdate() {

	}
	
	protected void onPostExecute(Result result) {
	}
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		Executor exec = defaultExecutor;

		// A task runs once: RUNNING and FINISHED both throw, so only PENDING gets past this check.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed " + "(a task can be executed only once)");
			}
		}
		
		// Status changes before onPreExecute, so a second execute call made from inside
		// onPreExecute throws instead of submitting the task twice.
		status = Status.RUNNING;

		onPreExecute();

		// The parameters are stored before submission, and handing the future to the executor
		// makes this write visible to the pool thread that runs call().
		worker.params = params;
		exec.execute(future);

		return this;
	}

	public final AsyncTask<Params, Progress, Result> executeTask(Params... params) { return execute(params); }
	public final AsyncTask<Params, Progress, Result> start(Params... params) { return execute(params); }
	public final AsyncTask<Params, Progress, Result> startTask(Params... params) { return execute(params); }

	private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] params;
	}

	
	
	
	
	/**
	 * Caps concurrent pool work at maxThreads, parks extra commands in a bounded deque and lets
	 * each finished command pull the next one. With cpuCount 4, maxThreads is 4 and maxQueued is
	 * (4 + 3) * 16 = 112.
	 */
	private static final class SerialExecutor implements Executor {
		
		private CircularDeque<Runnable> queue;
		private int queueMode;
		private int poolSize;
	
		private static int maxThreads;
		private static int maxQueued;
			
		public SerialExecutor() {
				this.queueMode = QueueMode.FIFO;
				this.queue = new CircularDeque<Runnable>(maxQueued);
				this.poolSize = cpuCount;//coreSize
				maxThreads = cpuCount;
				maxQueued = (maxThreads + 3) * 16;
		}
	
		public synchronized void execute(final Runnable command) {
		
			// Wrapping the command makes the thread that ran it call scheduleNext when it returns,
			// which is what drains the queue.
			final Runnable r = new Runnable() {
				public void run() {
					command.run();
					scheduleNext();
				}
			};
			if (threadPool.getActiveCount() < maxThreads) {
				threadPool.execute(r);
			} else {
				// A full queue drops its oldest entry, so in the example the 113th waiting command
				// evicts the first.
				if (queue.size() >= maxQueued) {
					queue.pollFirst();
				}
				queue.addLast(r);
			}
		}
	
		public synchronized void scheduleNext() {
			Runnable mActive;
			// Entries are added at the tail: FIFO, and any mode other than LIFO, takes the oldest
			// from the head.
			switch (queueMode) {
				case QueueMode.FIFO:
					mActive = queue.pollFirst();
					break;
				case QueueMode.LIFO:
					mActive = queue.pollLast();
					break;
				default:
					mActive = queue.pollFirst();
					break;
			}
			if (mActive != null) {
				threadPool.execute(mActive);
			}
		}
		
		static final class QueueMode {
			public static final int FIFO = 1;
			public static final int LIFO = 2;
			private static final int[] modes = {FIFO, LIFO};
			
			/**
			 * Get array of queue modes
			 * 
			 * @return array of queue modes integers.
			 */
			public static int[] values() {
				return modes.clone();
			}
		}
	}
	
	private static final class MainHandler extends Handler {
		public static final int LISTENER_PROGRESS_UPDATE = 2;

		public static final int FINIFSHED_TASK = 1;

		public MainHandler() {

		}

		public MainHandler(Looper follower) {
			super(follower);
		}

		@SuppressWarnings("unchecked")
		public final void handleMessage(final Message msg) {
			final TaskResult<Object> result = (TaskResult<Object>) msg.obj;
			switch (msg.what) {

			case LISTENER_PROGRESS_UPDATE:
				
				result.task.onProgressUpdate();
				break;

			case FINIFSHED_TASK:
				// A cancelled task skips onPostExecute but is still marked FINISHED below, so
				// execute keeps rejecting it.
				if (result.task.cancelled.get()) {
					if (result.task.listener != null) {
					}
				} else {
					result.task.onPostExecute(result.data[0]);
				}
				result.task.status = Status.FINISHED;
				break;
			}
		}
	}
	
	private static final class TaskResult<Data> {
		final AsyncTask task;
		final Data[] data;

		TaskResult(final AsyncTask task, final Data... data) {
			this.task = task;
			this.data = data;
		}
	}
}
