/*
 * Wraps a job object in an AsyncTask so background work runs without subclassing AsyncTask
 * directly. The doInBackground helpers build an anonymous task that forwards the background step
 * and the post-execute step to the job. executeTask then starts that task on the thread pool
 * executor when the API level is above 10, and with plain execute() otherwise.
 */
package it.rvs.sixti.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsynchTaskExecutor {

	public static abstract class AsynchTaskExecutorJob<X, Y> {
	
		public abstract Y doInBackground(X... params);
		
		protected void onPostExecute(Y result) { }
		
	}
	
	/**
	 * Fixes both type parameters to Void and seals the varargs override, so a subclass implements
	 * only the no-argument doInBackground; the varargs form always yields null.
	 */
	public static abstract class AsynchTaskExecutorSimpleJob extends AsynchTaskExecutorJob<Void, Void> {
		
		@Override
		public final Void doInBackground(Void... params) {
			doInBackground();
			return null;
		}
		
		public abstract void doInBackground();
		
	}
	
	@SuppressLint("NewApi")
	public static <X> void executeTask(AsyncTask<X, ?, ?> task, X... params) {
		// From API 11 plain execute() runs tasks one at a time, so the thread pool executor is
		// named explicitly to let tasks run in parallel.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
	
	public static void doInBackground(final AsynchTaskExecutorSimpleJob job) {
		// Passes one null Void as the only parameter, which the simple job never reads.
		doInBackground(job, (Void)null);
	}
	
	public static <X, Y> void doInBackground(final AsynchTaskExecutorJob<X, Y> job, X... params) {
		AsyncTask<X, Void, Y> task = new AsyncTask<X, Void, Y>() {
			
			@Override
			protected Y doInBackground(X... params) {
				return job.doInBackground(params);
			}
			
			@Override
			protected void onPostExecute(Y result) {
				job.onPostExecute(result);
			}
			
		};
		
		executeTask(task, params);
	}
	
}
