// Stand-in for the analytics service's EasyTracker, which is not served here: it only logs the
// screens that start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	/**
	 * No hit is sent, unlike the real tracker's screen view.
	 */
	public void activityStart(Activity mActivity) {
		Log.i("EasyTracker", "activityStart " + mActivity.getClass().getSimpleName());
	}

	public void activityStop(Activity mActivity) {
		Log.i("EasyTracker", "activityStop " + mActivity.getClass().getSimpleName());
	}
}
