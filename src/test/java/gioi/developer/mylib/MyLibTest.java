package gioi.developer.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyLibTest {
	/** A caller's activity: three lists, a banner and an ad container. */
	public static class Caller extends MyLibActionBarActivity {
		LinearLayout root;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			root = new LinearLayout(this);
			for (int id = 1; id <= 4; id++) {
				LinearLayout list = new LinearLayout(this);
				list.setId(id);
				root.addView(list);
			}
			ImageView banner = new ImageView(this);
			banner.setId(5);
			root.addView(banner);
			setContentView(root);
		}
	}

	HttpServer mServer;
	int mFeedRequests;
	/** When set, served in place of stubs/moreapps/Android/more_app.php; "" gives a 404. */
	String mFeed;
	Caller mCaller;

	@Before
	public void setUp() throws Exception {
		// The feed's host is reached through a proxy on this machine that serves stubs/moreapps.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File("stubs/moreapps" + path);
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			if (path.equals("/Android/more_app.php")) {
				mFeedRequests++;
				body = mFeed == null ? body : mFeed.getBytes();
			}
			exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
		// Background work runs inline, so that one idle of the main looper ends each task.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mCaller = Robolectric.buildActivity(Caller.class).setup().get();
		Settings.Secure.putString(mCaller.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		PackageInfo radio = new PackageInfo();
		radio.packageName = "com.example.radio";
		shadowOf(mCaller.getPackageManager()).installPackage(radio);
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	LinearLayout list(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return (LinearLayout) mCaller.findViewById(id);
	}

	static List<String> names(LinearLayout list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView textView = (TextView) list.getChildAt(i).findViewById(R.id.textView);
			names.add(textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "");
		}
		return names;
	}

	String clicked(View view) {
		view.performClick();
		return shadowOf(mCaller).getNextStartedActivity().getDataString();
	}

	/** The rows of an installed-less list open the link, with the key for garagames, or the store. */
	void checkClicks(LinearLayout list) {
		assertEquals("http://moreapps.example/Android/click.php?app=garagames&key=device1", clicked(list.getChildAt(0).findViewById(R.id.view_click_lib)));
		assertEquals("market://details?id=com.example.notes", clicked(list.getChildAt(1).findViewById(R.id.view_click_lib)));
	}

	@Test
	public void listsShowTheAppsNotInstalledAndOpenThem() {
		mCaller.addListMyApp(1, true, true);
		assertEquals(Arrays.asList("Gara Games", "Notes"), names(list(1)));
		assertEquals("http://moreapps.example/Android/icons/red.png", list(1).getChildAt(0).findViewById(R.id.imageView).getTag());
		checkClicks(list(1));

		mCaller.addListGoodMyApp(2, false, true);
		assertEquals(Arrays.asList("Gara Games", "Notes"), names(list(2)));
		assertEquals(View.GONE, list(2).getChildAt(0).findViewById(R.id.imageView).getVisibility());
		checkClicks(list(2));

		mCaller.addListOtherApp(3, true, false);
		assertEquals(Arrays.asList("", ""), names(list(3)));
		checkClicks(list(3));
	}

	@Test
	public void keptFeedShowsAtOnceAndIsFetchedAgainEverySeventhTime() {
		List<Integer> requests = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			mCaller.addListMyApp(1, true, true);
			if (i > 0) {
				assertEquals(2, ((LinearLayout) mCaller.findViewById(1)).getChildCount());
			}
			list(1);
			requests.add(mFeedRequests);
		}
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 2), requests);
	}

	@Test
	public void adBannerShowsAnAppNotInstalledAndOpensIt() {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		shadowOf(mCaller.getPackageManager()).installPackage(notes);
		mCaller.addAdBanner(5);
		list(1);
		ImageView banner = (ImageView) mCaller.findViewById(5);
		assertEquals("http://moreapps.example/Android/icons/red.png", banner.getTag());
		assertEquals("http://moreapps.example/Android/click.php?app=garagames&key=device1", clicked(banner));
	}

	@Test
	public void missingOrBrokenFeedAddsNothing() {
		for (String feed : new String[] { "", "{not json" }) {
			mFeed = feed;
			mCaller.addListMyApp(1, true, true);
			mCaller.addListOtherApp(3, true, true);
			mCaller.addAdBanner(5);
			assertEquals(0, list(1).getChildCount());
			assertEquals(0, list(3).getChildCount());
			assertNull(mCaller.findViewById(5).getTag());
			assertFalse(mCaller.findViewById(5).hasOnClickListeners());
		}
		// The second addListMyApp waits on its counter, which the first one's failed fetch set.
		assertEquals(5, mFeedRequests);
	}

	@Test
	public void admobContainerCollapsesWhenTheAdFails() {
		mCaller.addAdmob(4, "key1");
		AdView adView = (AdView) list(4).getChildAt(0);
		assertEquals("key1", adView.getAdUnitId());
		adView.getAdListener().onAdFailedToLoad(0);
		assertEquals(0, list(4).getLayoutParams().height);
	}

	@Test
	public void admobInAGivenViewAndOfferWallThatLeavesTheActivityOpen() {
		LinearLayout view = new LinearLayout(mCaller);
		LinearLayout container = new LinearLayout(mCaller);
		container.setId(7);
		view.addView(container);
		mCaller.addAdmob(7, view, "key2");
		assertEquals("key2", ((AdView) container.getChildAt(0)).getAdUnitId());

		mCaller.showOfferwallNotFinish();
		assertFalse(mCaller.isFinishing());
		mCaller.showOfferwall();
		assertTrue(mCaller.isFinishing());
	}
}
