/*
 * Lets a caller watch a task through a TaskCallback instead of subclassing: the final onPreExecute
 * and onPostExecute overrides forward to the callback when one is set, which leaves subclasses
 * only doInBackground to write.
 */
package com.evnelix.common.asynctask;

public abstract class AsyncTaskBase <Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	
	private TaskCallback<Progress, Result> callback;
	
	/**
	 * Set this before execute so onPreExecute is forwarded. Null turns both callbacks off.
	 */
	public final void setCallback(TaskCallback<Progress, Result> callBack) {
		this.callback = callBack;
	}
	
	@Override
	protected final void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected final void onProgressUpdate() {
		
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}
	
	public static class TaskCallback<Progress, Result> {
		protected void onPreExecute() {
		}

		protected void onPostExecute(Result result) {
		}

	}
}
