// Stand-in for the MobileCore ad service, which is not served here: no wall or stickee can be
// shown, so showOfferWall confirms at once and no stickee is ever ready. Each call is logged.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		ALL_UNITS, STICKEEZ
	}

	static final String TAG = "MobileCore";

	public static void init(Activity mActivity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i(TAG, "init " + developerHash);
	}

	public static void showOfferWall(Activity mActivity, CallbackResponse mCallbackResponse) {
		Log.i(TAG, "showOfferWall");
		if (mCallbackResponse != null) {
			mCallbackResponse.onConfirmation(CallbackResponse.TYPE.CONFIRMED);
		}
	}

	public static boolean isStickeeReady() {
		return false;
	}

	public static void showStickee(Activity mActivity) {
	}

	/**
	 * The listener is dropped, so onReady never fires; the real SDK calls it once stickeez load.
	 */
	public static void setStickeezReadyListener(OnReadyListener mOnReadyListener) {
	}
}
