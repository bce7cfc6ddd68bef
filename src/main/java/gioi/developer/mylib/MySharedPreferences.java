/*
 * Typed reads and writes of one private preferences file named mylib; a missing key gives the
 * passed default.
 */
package gioi.developer.mylib;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
	SharedPreferences mSharedPreferences;

	public MySharedPreferences(Context mContext) {
		mSharedPreferences = mContext.getSharedPreferences("mylib", Context.MODE_PRIVATE);
	}

	public String get(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public int get(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	public void put(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}
}
