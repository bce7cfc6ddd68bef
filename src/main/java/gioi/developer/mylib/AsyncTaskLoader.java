/*
 * Adapts AsyncTask to AsyncCallBack, forwarding each lifecycle step to the callback.
 */
package gioi.developer.mylib;

import android.os.AsyncTask;

/**
 * Runs the AsyncCallBack given to execute.
 */
public class AsyncTaskLoader extends AsyncTask<AsyncCallBack, Void, Boolean> {
	AsyncCallBack mAsyncCallBack;

	@Override
	protected Boolean doInBackground(AsyncCallBack... params) {
		// Only the first argument is used; it is stored so the main-thread steps can reach it.
		mAsyncCallBack = params[0];
		mAsyncCallBack.workToDo();
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mAsyncCallBack.onComplete();
	}

	@Override
	protected void onCancelled(Boolean result) {
		// Cancelled before doInBackground started: there is no callback to tell.
		if (mAsyncCallBack != null) {
			mAsyncCallBack.onCancelled();
			mAsyncCallBack.onCancelled(Boolean.TRUE.equals(result));
		}
	}
}
