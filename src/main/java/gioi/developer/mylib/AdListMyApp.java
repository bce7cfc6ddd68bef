/*
 * Fills a LinearLayout with promoted app entries taken from JSON, leaving out packages already
 * installed. Construction draws any cached JSON from preferences first. Then, if offline or the
 * shared counter is nonzero, it only advances the counter; otherwise it runs DownloadData.
 * onPostExecute draws the fetched result only when there was no cache, and always stores non-null
 * results. Identical in flow to AdListGoodMyApp apart from the inflated row layout, and it reads
 * and writes the same preference keys.
 */
package gioi.developer.mylib;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gioi.developer.util.UtilLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListMyApp {
	Activity mActivity;
	LinearLayout mLinearLayout;
	boolean showIcon = true;
	boolean showName = true;
	boolean showOk = true;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions defaultOptions = null;
	MySharedPreferences mySharedPreferences;
	/**
	 * Cached JSON loaded at construction; empty means the downloaded result must be drawn
	 * directly.
	 */
	String data = "";
	String keyDem = "dem_ShowDialogApp";
	String keyData = "data_ShowDialogApp";

	public AdListMyApp(Activity mActivity, LinearLayout mLinearLayout, boolean showIcon, boolean showName) {
		this.mActivity = mActivity;
		this.mLinearLayout = mLinearLayout;
		this.showIcon = showIcon;
		this.showName = showName;
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity).defaultDisplayImageOptions(defaultOptions).build();
		imageLoader.init(config);

		mySharedPreferences = new MySharedPreferences(mActivity);
		data = mySharedPreferences.get(keyData, "");
		if (data.length() != 0) {
			JSONObject mObject;
			try {
				mObject = new JSONObject(data);
				showData(mObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The counter gates downloads. Only a value of 0 with a network fetches, and the fetch
		// leaves 1 stored. Values 1 to 4 each add one, and 5 wraps to 0, so a fetch happens on
		// every sixth online construction.
		if (!UtilLib.haveNetworkConnection(mActivity) || mySharedPreferences.get(keyDem, 0) != 0) {
			// Cứ hiển thị 5 lần thì mới cập nhật lại data
			if (mySharedPreferences.get(keyDem, 0) + 1 > 5) {
				mySharedPreferences.put(keyDem, 0);
			} else {
				mySharedPreferences.put(keyDem, mySharedPreferences.get(keyDem, 0) + 1);
			}
			// Marks the list as not shown whenever no download is started, regardless of any
			// cached rows drawn above.
			showOk = false;
		} else {
			new DownloadData().execute();
		}
	}

	public void showData(JSONObject mJsonObject) {
		// Removing old rows first keeps repeated calls from stacking duplicates.
		mLinearLayout.removeAllViews();
		if (mJsonObject != null) {
			System.out.println("ListMyApp getData = " + mJsonObject.toString());
			try {
				// Each element of "data" must hold url_image, packagename, name and url_click; a
				// JSONException stops the loop partway and clears showOk.
				JSONArray mArray = mJsonObject.getJSONArray("data");
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject mObject = mArray.getJSONObject(i);

					final String url_image = mObject.getString("url_image");
					final String packagename = mObject.getString("packagename");
					final String name = mObject.getString("name");
					final String url_click = mObject.getString("url_click");
					// Neu app chua cai thi moi them
					if (!UtilLib.appInstalledOrNot(packagename, mActivity)) {
						// Uses item_gameapp_lib, the only difference from AdListGoodMyApp's rows.
						View v = View.inflate(mActivity, R.layout.item_gameapp_lib, null);
						ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
						imageView.setTag(url_image);
						if (!showIcon) {
							imageView.setVisibility(View.GONE);
						}

						TextView textView = (TextView) v.findViewById(R.id.textView);
						textView.setText(Html.fromHtml(name));
						if (!showName) {
							textView.setVisibility(View.GONE);
						}

						LinearLayout view_click = (LinearLayout) v.findViewById(R.id.view_click_lib);
						view_click.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// No click URL falls back to the store detail page for the
								// package. A given URL is opened directly, except that one
								// specific package also gets the device id appended as "&key=".
								if (url_click.length() != 0) {
									if (packagename.equals("com.game.garagames")) {
										UtilLib.actionView(mActivity, url_click + "&key=" + UtilLib.getDeviceId(mActivity));
									} else {
										UtilLib.actionView(mActivity, url_click);
									}
								} else {
									UtilLib.showDetailApp(mActivity, packagename);
								}
							}
						});
						if (showIcon) {
							imageLoader.displayImage(url_image, imageView);
						}
						mLinearLayout.addView(v);
					}
				}
			} catch (JSONException e) {
				showOk = false;
				e.printStackTrace();
			}
		} else {
			showOk = false;
			System.err.println("Không add được list app");
		}
	}

	public boolean isShow() {
		return showOk;
	}

	class DownloadData extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... voids) {
			return GetData.getData(Config.LINK_NEW_API);
		}

		@Override
		protected void onPostExecute(JSONObject mJsonObject) {
			// With a cached copy already on screen, the new result is not drawn now; it only
			// replaces the cache.
			if (data.length() == 0) {
				showData(mJsonObject);
			}
			// Stores counter plus one, moving it off 0 so later constructions count instead of
			// fetching.
			mySharedPreferences.put(keyDem, mySharedPreferences.get(keyDem, 0) + 1);
			if (mJsonObject != null) {
				data = mJsonObject.toString();
				mySharedPreferences.put(keyData, data);
			}
		}
	}
}
