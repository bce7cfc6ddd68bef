/*
 * Builds the same kind of promoted app list as the other list classes, but with no cache or
 * counter. Whenever a network is present the constructor starts DownloadData, and onPostExecute
 * parses the JSON and adds a row for each listed app that is not installed. With no network, or a
 * null or malformed response, showOk becomes false. The JSON uses the upper-case keys DATA,
 * LINK_ICON, LINK_CLICK, PACKAGE and NAME_APP.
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

public class AdListOtherApp {
	Activity mActivity;
	LinearLayout mLinearLayout;
	boolean showIcon = true;
	boolean showName = true;
	boolean showOk = true;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions defaultOptions = null;

	public AdListOtherApp(Activity mActivity, LinearLayout mLinearLayout, boolean showIcon, boolean showName) {
		this.mActivity = mActivity;
		this.mLinearLayout = mLinearLayout;
		this.showIcon = showIcon;
		this.showName = showName;
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity).defaultDisplayImageOptions(defaultOptions).build();
		imageLoader.init(config);

		// Nothing is cached here, so offline no rows are drawn at all.
		if (UtilLib.haveNetworkConnection(mActivity)) {
			new DownloadData().execute();
		} else {
			showOk = false;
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
			if (mJsonObject != null) {
				System.out.println("AdBanner getData = " + mJsonObject.toString());
				try {
					// Rows are appended without clearing the layout first. An exception partway
					// leaves the rows already added and clears showOk.
					JSONArray mArray = mJsonObject.getJSONArray("DATA");
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject mObject = mArray.getJSONObject(i);

						final String LINK_ICON = mObject.getString("LINK_ICON");
						final String LINK_CLICK = mObject.getString("LINK_CLICK");
						final String PACKAGE = mObject.getString("PACKAGE");
						final String NAME_APP = mObject.getString("NAME_APP");
						// Neu app chua cai thi moi them
						if (!UtilLib.appInstalledOrNot(PACKAGE, mActivity)) {
							View v = View.inflate(mActivity, R.layout.item_gameapp_lib, null);
							ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
							imageView.setTag(LINK_ICON);
							if (!showIcon) {
								imageView.setVisibility(View.GONE);
							}

							TextView textView = (TextView) v.findViewById(R.id.textView);
							// Html.fromHtml lets the app name carry markup.
							textView.setText(Html.fromHtml(NAME_APP));
							if (!showName) {
								textView.setVisibility(View.GONE);
							}

							LinearLayout view_click = (LinearLayout) v.findViewById(R.id.view_click_lib);
							view_click.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An empty link opens the package's detail page; otherwise the
									// link is opened, with the device id appended for one specific
									// package.
									if (LINK_CLICK.length() == 0) {
										UtilLib.showDetailApp(mActivity, PACKAGE);
									} else {
										if (PACKAGE.equals("com.game.garagames")) {
											UtilLib.actionView(mActivity, LINK_CLICK + "&key=" + UtilLib.getDeviceId(mActivity));
										} else {
											UtilLib.actionView(mActivity, LINK_CLICK);
										}
									}
								}
							});
							if (showIcon) {
								// Icons are requested only when shown; the tag set above carries
								// the same URL.
								imageLoader.displayImage(LINK_ICON, imageView);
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
				System.err.println("AdBanner Không tải được dữ liệu");
			}
		}
	}
}
