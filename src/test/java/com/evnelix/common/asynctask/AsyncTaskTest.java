package com.evnelix.common.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskTest {

	static class Joiner extends AsyncTaskBase<String, Void, String> {
		volatile Thread worker;

		@Override
		protected String doInBackground(String... params) {
			worker = Thread.currentThread();
			return params[0] + "+" + params[1];
		}
	}

	private static void waitFor(List<?> results) throws InterruptedException {
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultComesBackOnTheMainThreadThroughTheCallback() throws Exception {
		final List<String> events = new ArrayList<String>();
		final List<Thread> postThreads = new ArrayList<Thread>();
		Joiner task = new Joiner();
		task.setCallback(new AsyncTaskBase.TaskCallback<Void, String>() {
			@Override
			protected void onPreExecute() {
				events.add("pre");
			}

			@Override
			protected void onPostExecute(String result) {
				postThreads.add(Thread.currentThread());
				events.add(result);
			}
		});
		task.execute("a", "b");
		assertEquals("pre", events.get(0));
		waitFor(postThreads);
		assertEquals("a+b", events.get(1));
		assertSame(Looper.getMainLooper().getThread(), postThreads.get(0));
		assertNotSame(Looper.getMainLooper().getThread(), task.worker);
	}

	@Test
	public void aTaskRunsOnlyOnce() {
		Joiner task = new Joiner();
		task.startTask("a", "b");
		try {
			task.execute("c", "d");
			fail("second execute accepted");
		} catch (IllegalStateException expected) {
		}
	}

	/** Blocks its thread until the latch opens. */
	private static Runnable blocker(final CountDownLatch started, final CountDownLatch release) {
		return new Runnable() {
			public void run() {
				started.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		};
	}

	@Test
	public void theSerialExecutorRunsItsBufferedCommandsOldestFirst() throws Exception {
		int threads = Runtime.getRuntime().availableProcessors();
		CountDownLatch started = new CountDownLatch(threads);
		CountDownLatch releaseOne = new CountDownLatch(1);
		CountDownLatch releaseRest = new CountDownLatch(1);
		AsyncTask.serialExecutor.execute(blocker(started, releaseOne));
		for (int i = 1; i < threads; i++) {
			AsyncTask.serialExecutor.execute(blocker(started, releaseRest));
		}
		started.await(10, TimeUnit.SECONDS);
		// every thread busy: these wait in the buffer, then run one after another behind the
		// first blocker
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		for (final String name : new String[] { "a", "b", "c" }) {
			AsyncTask.serialExecutor.execute(new Runnable() {
				public void run() {
					order.add(name);
				}
			});
		}
		releaseOne.countDown();
		for (int i = 0; i < 500 && order.size() < 3; i++) {
			Thread.sleep(10);
		}
		releaseRest.countDown();
		assertEquals(Arrays.asList("a", "b", "c"), order);
	}
}
