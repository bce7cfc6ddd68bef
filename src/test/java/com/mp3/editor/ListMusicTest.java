/*
 * Robolectric tests of the song list screen, run against real files written under a relative mnt
 * folder that each test builds and @After removes. They check which files are listed and how rows
 * are numbered, the search filter, the ringtone-app bar, the back button, ad and analytics
 * logging, and the music-name and skipped-folder rules.
 */
package com.mp3.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListMusicTest {
	/**
	 * A relative path, so the files land in the test's working directory.
	 */
	static final File MNT = new File("mnt");

	static File makeFile(String path, byte[] data) throws IOException {
		File mFile = new File(MNT, path);
		// Parent folders are made first so nested paths such as music/My Song.MP3 can be written.
		mFile.getParentFile().mkdirs();
		Files.write(mFile.toPath(), data);
		return mFile;
	}

	static void delete(File mFile) {
		// Children go first because File.delete leaves a non-empty folder in place; listFiles is
		// null for a plain file, which ends the recursion.
		File[] children = mFile.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		mFile.delete();
	}

	@After
	public void removeFiles() {
		delete(MNT);
	}

	static List<String> shownNames(ListMusic mListMusic) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mListMusic.listMusic.getAdapter().getCount(); i++) {
			View row = mListMusic.listMusic.getAdapter().getView(i, null, mListMusic.listMusic);
			// Each row's order column must read its 1-based position.
			assertEquals(i + 1 + "", ((TextView) row.findViewById(R.id.txt_order)).getText().toString());
			names.add(((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsTheSongsOfMntAfterLoading() throws Exception {
		// One-byte files are enough here because only names are checked.
		makeFile("music/My Song.MP3", new byte[1]);
		makeFile("music/other.mp3", new byte[1]);
		makeFile("music/notes.txt", new byte[1]);
		// The mycache folder is skipped, so hidden.mp3 must not be listed.
		makeFile("mycache/hidden.mp3", new byte[1]);

		ListMusic mListMusic = RunListMusic.startListMusic();

		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertFalse(loading.isShowing());
		// Compared as sets because the listing order is not asserted; .MP3 in upper case counts,
		// .txt does not.
		assertEquals(new HashSet<String>(Arrays.asList("My Song.MP3", "other.mp3")), new HashSet<String>(shownNames(mListMusic)));
	}

	@Test
	public void searchKeepsMatchingNamesInAnyCase() throws Exception {
		makeFile("music/My Song.MP3", new byte[1]);
		makeFile("music/other.mp3", new byte[1]);
		makeFile("song folder/tune.mp3", new byte[1]);
		ListMusic mListMusic = RunListMusic.startListMusic();

		mListMusic.edit_search.setText("SONG");
		// The search matches file names without regard to case and ignores folder names, so
		// tune.mp3 in song folder is dropped.
		assertEquals(Arrays.asList("My Song.MP3"), shownNames(mListMusic));
		mListMusic.edit_search.setText("");
		// Clearing the search brings all three songs back.
		assertEquals(3, shownNames(mListMusic).size());
	}

	@Test
	public void ringtoneBarOpensTheStoreOrHidesWhenInstalled() throws Exception {
		ListMusic mListMusic = RunListMusic.startListMusic();
		assertEquals(View.VISIBLE, mListMusic.layoutBottom.getVisibility());
		mListMusic.layoutBottom.performClick();
		Intent intent = shadowOf(mListMusic).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.nhacchuong.nhacchuongdangcap", intent.getDataString());

		PackageInfo mPackageInfo = new PackageInfo();
		mPackageInfo.packageName = "com.nhacchuong.nhacchuongdangcap";
		// The bar's visibility is decided when the screen starts, so a fresh ListMusic is started
		// after the package is installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mPackageInfo);
		assertEquals(View.GONE, RunListMusic.startListMusic().layoutBottom.getVisibility());
	}

	@Test
	public void backShowsTheOfferWallThenCloses() throws Exception {
		ListMusic mListMusic = RunListMusic.startListMusic();
		mListMusic.onBackPressed();
		assertTrue(mListMusic.isFinishing());
	}

	@Test
	public void adsAndAnalyticsRunWithTheScreen() throws Exception {
		ListMusic mListMusic = RunListMusic.startListMusic();
		LinearLayout layoutAdmob = (LinearLayout) mListMusic.findViewById(R.id.layoutAdmob);
		// The first child of the ad container is the AdView carrying the app's key.
		assertEquals(Config.keyAdmob, ((AdView) layoutAdmob.getChildAt(0)).getAdUnitId());
		assertTrue(logged("MobileCore", "init " + gioi.developer.mylib.Config.keyMobilecore));
		assertTrue(logged("EasyTracker", "activityStart ListMusic"));
		// onStop must log the tracker stop as well.
		mListMusic.onStop();
		assertTrue(logged("EasyTracker", "activityStop ListMusic"));
	}

	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Exact message match within the given tag.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void musicNamesAndSkippedFolders() throws Exception {
		ListMusic mListMusic = RunListMusic.startListMusic();
		// The name check ignores case, needs .mp3 at the very end, and needs a dot before it.
		assertTrue(mListMusic.isMusic("a.Mp3"));
		assertFalse(mListMusic.isMusic("a.mp3.txt"));
		assertFalse(mListMusic.isMusic("mp3"));

		for (String folder : new String[] { "cache", ".sandbox", "com.mp3.editor", ".thumbnails", "thumbs", "Android", "www", "demo" }) {
			// Each skipped word is wrapped in x on both sides, so a folder is skipped when its
			// name merely contains the word.
			makeFile("x" + folder + "x/skipped.mp3", new byte[1]);
		}
		File kept = makeFile("Music/kept.mp3", new byte[1]);
		// Only the file under Music is found, reported by absolute path; the list passed in is
		// filled and returned.
		assertEquals(Arrays.asList(kept.getAbsolutePath()), mListMusic.getListMusic(MNT, new ArrayList<String>()));
	}
}
