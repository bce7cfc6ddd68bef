/*
 * Picks one app from a downloaded feed that is missing on the device and turns the given ImageView
 * into a tappable banner for it. The constructor sets up the shared image loader and, when a
 * network is up, starts DownloadData. Its background step fetches the feed; onPostExecute, on the
 * main thread, filters out installed packages, picks one at random, wires the click and loads the
 * icon.
 */
package gioi.developer.mylib;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gioi.developer.util.UtilLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows in the ImageView the icon of one app from the feed's DATA list that is not installed; a
 * tap opens it as the rows of AdListOtherApp do. With no network or no feed the ImageView is left
 * as it is.
 */
public class AdBanner {
	Activity mActivity;
	ImageView mImageView;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public AdBanner(Activity mActivity, ImageView mImageView) {
		this.mActivity = mActivity;
		this.mImageView = mImageView;
		// Icons are cached in memory and on disk; init is applied to the process-wide ImageLoader
		// instance every time a banner is made.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		imageLoader.init(new ImageLoaderConfiguration.Builder(mActivity).defaultDisplayImageOptions(defaultOptions).build());

		if (UtilLib.haveNetworkConnection(mActivity)) {
			new DownloadData().execute();
		}
	}

	class DownloadData extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... voids) {
			return GetData.getData(Config.LINK_NEW_API);
		}

		@Override
		protected void onPostExecute(JSONObject mJsonObject) {
			// A failed fetch only prints an error and leaves the view untouched.
			if (mJsonObject == null) {
				System.err.println("AdBanner Không tải được dữ liệu");
				return;
			}
			try {
				ArrayList<JSONObject> listApp = new ArrayList<JSONObject>();
				JSONArray mArray = mJsonObject.getJSONArray("DATA");
				for (int i = 0; i < mArray.length(); i++) {
					if (!UtilLib.appInstalledOrNot(mArray.getJSONObject(i).getString("PACKAGE"), mActivity)) {
						listApp.add(mArray.getJSONObject(i));
					}
				}
				if (listApp.size() == 0) {
					return;
				}
				// getRandomIndex(0, n) returns 0 to n - 1, so every candidate can be picked.
				JSONObject mObject = listApp.get(UtilLib.getRandomIndex(0, listApp.size()));
				final String LINK_ICON = mObject.getString("LINK_ICON");
				final String LINK_CLICK = mObject.getString("LINK_CLICK");
				final String PACKAGE = mObject.getString("PACKAGE");
				// The icon link is kept as the view's tag.
				mImageView.setTag(LINK_ICON);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty click link opens the store page; for com.game.garagames the
						// device ID is appended as key, e.g. ...&key=device1.
						if (LINK_CLICK.length() == 0) {
							UtilLib.showDetailApp(mActivity, PACKAGE);
						} else if (PACKAGE.equals("com.game.garagames")) {
							UtilLib.actionView(mActivity, LINK_CLICK + "&key=" + UtilLib.getDeviceId(mActivity));
						} else {
							UtilLib.actionView(mActivity, LINK_CLICK);
						}
					}
				});
				imageLoader.displayImage(LINK_ICON, mImageView);
			} catch (JSONException e) {
				// A missing DATA array or field stops the setup at the point where it fails.
				e.printStackTrace();
			}
		}
	}
}
