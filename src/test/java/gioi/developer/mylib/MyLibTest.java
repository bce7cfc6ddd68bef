/*
 * Robolectric tests of the library's feed-driven views seen from a caller activity: app lists, the
 * ad banner, AdMob containers, the offer wall and the loading dialog. setUp builds a local HTTPS
 * server serving files under stubs/moreapps and a local proxy that tunnels to it, then points
 * HTTPS at that proxy with a socket factory that trusts the test key. Background tasks run inline,
 * so each list(id) call idles the main looper once and any started fetch has finished before the
 * view is checked. tearDown undoes the global proxy and socket-factory settings.
 */
package gioi.developer.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
			// Ids 1 to 4 are empty LinearLayouts that the tests fill; id 5 is the banner
			// ImageView.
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

		/** Under Robolectric, appcompat's own Resources load framework drawables with the wrong class loader. */
		@Override
		public Resources getResources() {
			return getBaseContext().getResources();
		}
	}

	/** A key for moreapps.example, made with the JDK's keytool and trusted by these tests alone. */
	static SSLContext sContext;
	/**
	 * HTTPS server answering the feed and icon requests on a free loopback port.
	 */
	HttpsServer mServer;
	/**
	 * Proxy socket whose accept loop ends when tearDown closes it.
	 */
	ServerSocket mProxy;
	SSLSocketFactory mDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	/**
	 * Number of feed requests the server has answered, read by the refetch tests.
	 */
	int mFeedRequests;
	/** When set, served in place of stubs/moreapps/Android/more_app.php; "" gives a 404. */
	String mFeed;
	Caller mCaller;

	@Before
	public void setUp() throws Exception {
		// The key is made once per JVM and reused by every test.
		if (sContext == null) {
			File store = new File("target/moreapps.p12");
			store.delete();
			// keytool writes a fresh EC key pair for moreapps.example to target/moreapps.p12,
			// replacing any file left there.
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-dname", "CN=moreapps.example",
					"-ext", "san=dns:moreapps.example", "-keystore", store.getPath(), "-storepass", "secret", "-validity", "2").inheritIO().start().waitFor();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(new FileInputStream(store), "secret".toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, "secret".toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same store also serves as trust store, so the self-made certificate is accepted.
			trust.init(keyStore);
			sContext = SSLContext.getInstance("TLS");
			sContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		}
		// The feed's host is reached through a proxy on this machine that tunnels to a TLS server
		// of stubs/moreapps.
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(sContext));
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File("stubs/moreapps" + path);
			// Request paths map to files under stubs/moreapps; a missing file gives an empty body.
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			if (path.equals("/Android/more_app.php")) {
				mFeedRequests++;
				// The feed path is counted, and mFeed replaces its body when set.
				body = mFeed == null ? body : mFeed.getBytes();
			}
			// An empty body becomes a 404 with no body, length -1.
			exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		// Backlog of 50, bound to the loopback address only.
		mProxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					// Each connection gets its own tunnel thread so several fetches can run at
					// once.
					Socket client = mProxy.accept();
					new Thread(() -> tunnel(client)).start();
				}
			} catch (IOException e) {
			}
		}).start();
		// HTTPS connections in this JVM now go through the proxy, which sends every host,
		// moreapps.example included, to the local server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + mProxy.getLocalPort());
		// Replaces the process-wide default, which is why the old one was saved for tearDown.
		HttpsURLConnection.setDefaultSSLSocketFactory(sContext.getSocketFactory());
		// Background work runs inline, so that one idle of the main looper ends each task.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mCaller = Robolectric.buildActivity(Caller.class).setup().get();
		// device1 is the value that appears as key in the garagames links.
		Settings.Secure.putString(mCaller.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		PackageInfo radio = new PackageInfo();
		radio.packageName = "com.example.radio";
		// com.example.radio is now reported as installed by appInstalledOrNot.
		shadowOf(mCaller.getPackageManager()).installPackage(radio);
	}

	/** Answers a CONNECT, then passes the bytes both ways between the client and mServer. */
	void tunnel(Socket client) {
		try (Socket mClient = client; Socket server = new Socket("127.0.0.1", mServer.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// Reads the request one byte at a time, keeping the last four in last, until they are
			// CR LF CR LF, the blank line that ends the request head.
			for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1;) {
				last = last << 8 | c;
			}
			// After this reply the client starts TLS through the tunnel.
			client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
			new Thread(() -> {
				try (Socket mClientOut = client) {
					// Server-to-client bytes are copied on this second thread while the calling
					// thread copies the other way; the sockets close as each copy ends.
					server.getInputStream().transferTo(client.getOutputStream());
				} catch (IOException e) {
				}
			}).start();
			in.transferTo(server.getOutputStream());
		} catch (IOException e) {
		}
	}

	@After
	public void tearDown() throws IOException {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		// Restores the default factory saved before setUp changed it.
		HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultFactory);
		// Closing the proxy makes accept throw, which ends its loop thread.
		mProxy.close();
		mServer.stop(0);
	}

	LinearLayout list(int id) {
		// Idling first lets pending task results reach the views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (LinearLayout) mCaller.findViewById(id);
	}

	static List<String> names(LinearLayout list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView textView = (TextView) list.getChildAt(i).findViewById(R.id.textView);
			// A hidden name counts as empty.
			names.add(textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "");
		}
		return names;
	}

	String clicked(View view) {
		view.performClick();
		// Returns the data of the activity the click started.
		return shadowOf(mCaller).getNextStartedActivity().getDataString();
	}

	/** The rows of an installed-less list open the link, with the key for garagames, or the store. */
	void checkClicks(LinearLayout list) {
		// Row 0's link gets key=device1; row 1 opens the store page for com.example.notes.
		assertEquals("https://moreapps.example/Android/click.php?app=garagames&key=device1", clicked(list.getChildAt(0).findViewById(R.id.view_click_lib)));
		assertEquals("market://details?id=com.example.notes", clicked(list.getChildAt(1).findViewById(R.id.view_click_lib)));
	}

	@Test
	public void listsShowTheAppsNotInstalledAndOpenThem() {
		mCaller.addListMyApp(1, true, true);
		assertEquals(Arrays.asList("Gara Games", "Notes"), names(list(1)));
		assertEquals("https://moreapps.example/Android/icons/red.png", list(1).getChildAt(0).findViewById(R.id.imageView).getTag());
		checkClicks(list(1));

		mCaller.addListGoodMyApp(2, false, true);
		assertEquals(Arrays.asList("Gara Games", "Notes"), names(list(2)));
		// With the first flag false the icon view is gone.
		assertEquals(View.GONE, list(2).getChildAt(0).findViewById(R.id.imageView).getVisibility());
		checkClicks(list(2));

		mCaller.addListOtherApp(3, true, false);
		// With the second flag false every name is hidden, yet the rows still open their links.
		assertEquals(Arrays.asList("", ""), names(list(3)));
		checkClicks(list(3));
	}

	@Test
	public void keptFeedShowsAtOnceAndIsFetchedAgainEverySeventhTime() {
		List<Integer> requests = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			mCaller.addListMyApp(1, true, true);
			// From the second call on, the kept feed fills the list before any fetch finishes, and
			// its two rows replace the earlier ones instead of adding to them.
			if (i > 0) {
				assertEquals(2, ((LinearLayout) mCaller.findViewById(1)).getChildCount());
			}
			// Idling finishes any fetch before the counter is read.
			list(1);
			requests.add(mFeedRequests);
		}
		assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 2), requests);
	}

	@Test
	public void adBannerShowsAnAppNotInstalledAndOpensIt() {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		// With notes installed as well, Gara Games is the only candidate, so the random pick is
		// fixed.
		shadowOf(mCaller.getPackageManager()).installPackage(notes);
		mCaller.addAdBanner(5);
		list(1);
		ImageView banner = (ImageView) mCaller.findViewById(5);
		assertEquals("https://moreapps.example/Android/icons/red.png", banner.getTag());
		assertEquals("https://moreapps.example/Android/click.php?app=garagames&key=device1", clicked(banner));
	}

	@Test
	public void missingOrBrokenFeedAddsNothing() {
		// An empty feed body is a 404 and a broken one fails to parse; getData returns null for
		// both.
		for (String feed : new String[] { "", "{not json" }) {
			mFeed = feed;
			mCaller.addListMyApp(1, true, true);
			mCaller.addListOtherApp(3, true, true);
			mCaller.addAdBanner(5);
			assertEquals(0, list(1).getChildCount());
			assertEquals(0, list(3).getChildCount());
			// With no feed the banner gets neither a tag nor a click listener.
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
		// Simulates a failed ad load, after which the container collapses to height 0.
		adView.getAdListener().onAdFailedToLoad(0);
		assertEquals(0, list(4).getLayoutParams().height);
	}

	@Test
	public void admobInAGivenViewAndOfferWallThatLeavesTheActivityOpen() {
		LinearLayout view = new LinearLayout(mCaller);
		LinearLayout container = new LinearLayout(mCaller);
		container.setId(7);
		view.addView(container);
		// The container is looked up inside the given view, not in the activity's content.
		mCaller.addAdmob(7, view, "key2");
		assertEquals("key2", ((AdView) container.getChildAt(0)).getAdUnitId());

		mCaller.showOfferwallNotFinish();
		assertFalse(mCaller.isFinishing());
		mCaller.showOfferwall();
		assertTrue(mCaller.isFinishing());
	}

	@Test
	public void loadingDialogClosesWhenTheScreenIsDestroyed() {
		ActivityController<Caller> controller = Robolectric.buildActivity(Caller.class).setup();
		controller.get().showLoading();
		// Idling lets the posted show run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Pausing, stopping and destroying the screen dismisses the dialog.
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
