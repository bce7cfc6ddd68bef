/*
 * Static helpers shared by the library: package checks, opening links and store pages, the device
 * ID, network state and random picks.
 */
package gioi.developer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.Random;

public class UtilLib {
	static Random mRandom = new Random();

	public static boolean appInstalledOrNot(String packagename, Context mContext) {
		try {
			// A lookup that fails by name counts as not installed.
			mContext.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the store page of the package.
	 */
	public static void showDetailApp(Activity mActivity, String packagename) {
		actionView(mActivity, "market://details?id=" + packagename);
	}

	public static void actionView(Activity mActivity, String url) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String getDeviceId(Context mContext) {
		// ANDROID_ID from the secure settings; AdBanner appends it to one app's link.
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean haveNetworkConnection(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the info is null, which gives false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		return mNetworkInfo != null && mNetworkInfo.isConnected();
	}

	/**
	 * A random index from min (included) to max (left out).
	 */
	public static int getRandomIndex(int min, int max) {
		// max must be above min; e.g. (0, 3) yields 0, 1 or 2.
		return min + mRandom.nextInt(max - min);
	}
}
