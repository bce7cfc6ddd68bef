/*
 * Holds one helper that removes an activity's window title.
 */
package gioi.developer.util;

import android.app.Activity;
import android.view.Window;

public class UtilActivity {
	/**
	 * Hides the title bar; call it before the activity's super.onCreate.
	 */
	public static void requestWindowFeature(Activity mActivity) {
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
