/*
 * Shared start-up helper for the song-list tests, plus one runnable test that prints the list.
 */
package com.mp3.editor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, the host here: starts ListMusic, lets the scan of mnt/
 * finish and prints what the screen shows. Run it with mvn -q test -Dtest=RunListMusic.
 */
@RunWith(RobolectricTestRunner.class)
public class RunListMusic {
	/** Starts ListMusic as the launcher does and returns it once its scan has been listed. */
	static ListMusic startListMusic() throws InterruptedException {
		ListMusic mListMusic = Robolectric.buildActivity(ListMusic.class).setup().get();
		// Waits up to 1000 rounds of 10 ms, idling the main looper each time so the scan's result
		// is delivered; after that it returns anyway, possibly before the list is set.
		for (int i = 0; i < 1000 && mListMusic.mAdapterItemListMusic == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return mListMusic;
	}

	@Test
	public void run() throws InterruptedException {
		ListMusic mListMusic = startListMusic();
		// Each row is printed as order, a dot and the name, as the screen lays it out.
		ListAdapter mAdapter = mListMusic.listMusic.getAdapter();
		System.out.println(mAdapter.getCount() + " songs in mnt/");
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View row = mAdapter.getView(i, null, mListMusic.listMusic);
			System.out.println(((TextView) row.findViewById(R.id.txt_order)).getText() + ". "
					+ ((TextView) row.findViewById(R.id.txt_name)).getText());
		}
		System.out.println("Ringtone-app bar shown: " + (mListMusic.layoutBottom.getVisibility() == View.VISIBLE));
	}
}
