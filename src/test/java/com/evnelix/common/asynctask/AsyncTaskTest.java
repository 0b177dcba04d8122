package com.evnelix.common.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain platform Application runs, not the one the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskTest {

	/**
	 * Joins its first two parameters with "+" and records the thread it ran on.
	 */
	static class Joiner extends AsyncTaskBase<String, Void, String> {
		/**
		 * Volatile because it is written on the worker thread and read on the test thread.
		 */
		volatile Thread worker;

		@Override
		protected String doInBackground(String... params) {
			worker = Thread.currentThread();
			return params[0] + "+" + params[1];
		}
	}

	/**
	 * Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so a result posted
	 * from the worker is delivered, and the wait stops once there is an entry.
	 */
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
		// onPreExecute has run inside execute, before it returned.
		assertEquals("pre", events.get(0));
		waitFor(postThreads);
		assertEquals("a+b", events.get(1));
		assertSame(Looper.getMainLooper().getThread(), postThreads.get(0));
		assertNotSame(Looper.getMainLooper().getThread(), task.worker);
	}

	@Test
	public void aTaskRunsOnlyOnce() {
		Joiner task = new Joiner();
		// A task that has been started must refuse a second start with IllegalStateException.
		task.startTask("a", "b");
		try {
			task.execute("c", "d");
			fail("second execute accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
