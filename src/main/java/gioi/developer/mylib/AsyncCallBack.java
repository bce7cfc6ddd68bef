/*
 * Base class whose steps do nothing; callers subclass it, override the steps they need and keep
 * the given Context in mContext.
 */
package gioi.developer.mylib;

import android.content.Context;

/**
 * Steps of a task run by AsyncTaskLoader: workToDo in the background, then onComplete on the main
 * thread, or the onCancelled pair when the task is cancelled.
 */
public class AsyncCallBack {
	public Context mContext;

	public AsyncCallBack(Context mContext) {
		this.mContext = mContext;
	}

	public void workToDo() {
	}

	public void onComplete() {
	}

	public void onCancelled() {
	}

	public void onCancelled(boolean result) {
	}
}
