/*
 * Lists .mp3 files found under the mnt directory and filters them by a search box. onCreate starts
 * a recursive scan through doBackGround, which fills arrayListData, and onComplelted hands a copy
 * of that list to the adapter. Each keystroke runs findName, which rebuilds the adapter's list
 * from the untouched full list, so filtering never loses entries. startRingdroidEditor opens a
 * chosen path in the editor activity of this package.
 */
package com.mp3.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mp3.editor.adapter.AdapterItemListMusic;

import gioi.developer.mylib.IDoBackGround;
import gioi.developer.mylib.MyLibApp;
import gioi.developer.util.UtilActivity;
import gioi.developer.util.UtilLib;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ListMusic extends MyLibApp {
	ListView listMusic;
	AdapterItemListMusic mAdapterItemListMusic = null;
	/**
	 * Full scan result; findName always filters a clone of it, so it stays complete.
	 */
	ArrayList<String> arrayListData = null;
	EditText edit_search;
	RelativeLayout layoutBottom;
	final String packagenameNhacChuong = "com.nhacchuong.nhacchuongdangcap";

	private static final int REQUEST_CODE_EDIT = 1;

	String[] typeMusic = { ".mp3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setAdmob(true);
		setMobilecore(true);
		UtilActivity.requestWindowFeature(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_music);

		layoutBottom = (RelativeLayout) findViewById(R.id.layoutBottom);

		// When that package is missing, the bottom bar opens its detail page; when it is
		// installed, the bar is hidden.
		if (!UtilLib.appInstalledOrNot(packagenameNhacChuong, this)) {
			layoutBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilLib.showDetailApp(ListMusic.this, packagenameNhacChuong);
				}
			});
		} else {
			layoutBottom.setVisibility(View.GONE);
		}

		listMusic = (ListView) findViewById(R.id.listMusic);
		edit_search = (EditText) findViewById(R.id.edit_search);

		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				findName(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		showLoading();
		arrayListData = new ArrayList<String>();
		doBackGround(new IDoBackGround() {
			@Override
			public void onDoBackGround(boolean isCancelled) {
				// A relative path, so it resolves against the process working directory rather
				// than the filesystem root.
				File mFileRoot = new File("mnt/");
				getListMusic(mFileRoot, arrayListData);
			}

			@Override
			public void onComplelted() {
				// The adapter gets its own list, because findName later swaps in filtered lists
				// without touching arrayListData.
				ArrayList<String> arrayListDataClone = (ArrayList<String>) arrayListData
						.clone();
				mAdapterItemListMusic = new AdapterItemListMusic(
						ListMusic.this, arrayListDataClone);
				listMusic.setAdapter(mAdapterItemListMusic);
				showOfferwallNotFinish(2);
				showStickee();
				showStickeeHandler(15000);
				hideLoading();
			}
		});

		addAdmob(R.id.layoutAdmob, Config.keyAdmob);
	}

	public void findName(String txtSearch) {
		// Typing before the scan finishes does nothing, because the adapter is still null.
		if (listMusic == null || mAdapterItemListMusic == null)
			return;

		ArrayList<String> arrayListDataClone = (ArrayList<String>) arrayListData
				.clone();
		if (txtSearch.length() != 0) {
			for (int i = 0; i < arrayListDataClone.size(); i++) {
				String nameMusic = arrayListDataClone.get(i);
				// Matching uses only the last path segment, e.g. "/mnt/sdcard/Song.mp3" gives
				// "Song.mp3", which "so" matches.
				String[] names = nameMusic.split("/");
				String name = names[names.length - 1];
				if (!check(name, txtSearch)) {
					arrayListDataClone.remove(nameMusic);
					// remove shifts the later items left, so the index steps back to check the
					// item now at i.
					i--;
				}
			}
			mAdapterItemListMusic.arrayListData = arrayListDataClone;
			mAdapterItemListMusic.notifyDataSetChanged();
		} else {
			mAdapterItemListMusic.arrayListData = arrayListDataClone;
			mAdapterItemListMusic.notifyDataSetChanged();
			Log.e("", "AC");
		}
	}

	public boolean check(String name, String txt) {
		// Case-insensitive with the default locale; an empty txt matches every name, and equals is
		// already covered by contains.
		name = name.toLowerCase();
		txt = txt.toLowerCase();
		if (name.equals(txt) || name.contains(txt))
			return true;
		else
			return false;
	}

	public ArrayList<String> getListMusic(File mFileRoot,
			ArrayList<String> listMusic) {

		if (mFileRoot.isFile()) {
			String fileName = mFileRoot.getName();
			if (isMusic(fileName)) {
				listMusic.add(mFileRoot.getAbsolutePath());
			}
		}
		// A directory is skipped if its name contains any of these case-sensitive substrings, e.g.
		// "webcache" contains "cache", while "Thumbs" passes.
		if (mFileRoot.isDirectory()) {
			if (!mFileRoot.getName().contains("cache")
					&& !mFileRoot.getName().contains(".sandbox")
					&& !mFileRoot.getName().contains("iconcache")
					&& !mFileRoot.getName().contains(getPackageName())
					&& !mFileRoot.getName().contains(".thumbnails")
					&& !mFileRoot.getName().contains("thumbs")
					&& !mFileRoot.getName().contains("Android")
					&& !mFileRoot.getName().contains("www")
					&& !mFileRoot.getName().contains("demo")) {
				File[] listFile = mFileRoot.listFiles();
				// listFiles can return null for an unreadable directory; the resulting exception
				// ends the loop and keeps only the paths collected so far.
				try {
					for (File mFile : listFile) {
						getListMusic(mFile, listMusic);
					}
				} catch (Exception e) {
					return listMusic;
				}
			}
		}
		return listMusic;
	}

	@SuppressLint("DefaultLocale")
	public boolean isMusic(String fileNameTMP) {
		boolean result = false;
		for (String typeMusicTmp : typeMusic) {
			// Suffix test ignoring case, so "SONG.MP3" counts; adding entries to typeMusic widens
			// the scan.
			if (fileNameTMP.toLowerCase().endsWith(typeMusicTmp.toLowerCase())) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void startRingdroidEditor(String filename) {
		try {
			// The file path is parsed as the intent's data URI, and setClassName targets the
			// editor explicitly; any failure to start is only logged.
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
			Log.e("", "DEV filename = " + filename);
			intent.putExtra("was_get_content_intent", false);
			intent.setClassName("com.mp3.editor",
					"com.mp3.editor.RingdroidEditActivity");
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		} catch (Exception e) {
			Log.e("Ringdroid", "Couldn't start editor");
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling is not invoked here; only showOfferwall runs.
		showOfferwall();
	};

}
