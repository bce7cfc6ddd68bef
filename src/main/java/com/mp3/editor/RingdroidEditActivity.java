/*
 * Loads a whole MP3 file into memory, indexes its Layer III frames by offset, length and start
 * time, and lets the user write a new file holding only the frames that begin inside a chosen time
 * span. onCreate reads the bytes and calls readFrames, which fills three parallel lists and the
 * total length once; save later walks those lists by index and only reads them. With no frame
 * found the save button is disabled, so save never runs on an empty index.
 */
package com.mp3.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cuts the MP3 named by the intent's data: the frames that start from Start to End (in seconds)
 * are written beside it, as NAME-cut.mp3.
 */
public class RingdroidEditActivity extends Activity {
	// Layer III bit rates in kbit/s by index, for MPEG-1 and for MPEG-2 and 2.5.
	static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	// MPEG-1 sample rates; MPEG-2 has half of them, MPEG-2.5 a quarter.
	static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	File mFile;
	byte[] mData = new byte[0];
	/**
	 * Parallel lists: index i of each list describes the same frame, in file order.
	 */
	ArrayList<Integer> mFrameOffsets = new ArrayList<Integer>();
	ArrayList<Integer> mFrameLengths = new ArrayList<Integer>();
	ArrayList<Double> mFrameTimes = new ArrayList<Double>();
	/**
	 * Total length in seconds, rounded to hundredths; save rejects an End beyond it.
	 */
	double mSeconds;
	EditText edit_start;
	EditText edit_end;
	TextView txt_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_music);
		edit_start = (EditText) findViewById(R.id.edit_start);
		edit_end = (EditText) findViewById(R.id.edit_end);
		txt_message = (TextView) findViewById(R.id.txt_message);
		Button btn_save = (Button) findViewById(R.id.btn_save);

		mFile = new File(getIntent().getDataString());
		try {
			DataInputStream mInputStream = new DataInputStream(new FileInputStream(mFile));
			mData = new byte[(int) mFile.length()];
			mInputStream.readFully(mData);
			mInputStream.close();
		} catch (IOException e) {
			// On a read failure the data is emptied, so readFrames finds no frame and the screen
			// shows the no-frame message.
			mData = new byte[0];
		}
		readFrames();

		if (mFrameOffsets.isEmpty()) {
			txt_message.setText(getString(R.string.no_frame, mFile.getName()));
			btn_save.setEnabled(false);
			return;
		}
		// Locale.US gives a dot as the decimal separator, which Double.parseDouble in save accepts
		// when End is saved unchanged.
		String seconds = String.format(Locale.US, "%.2f", mSeconds);
		((TextView) findViewById(R.id.txt_info)).setText(getString(R.string.info, mFile.getName(), seconds));
		edit_end.setText(seconds);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Skips an ID3v2 tag, then walks the MPEG audio Layer III frame headers; bytes that start no
	 * frame are passed over one at a time.
	 */
	void readFrames() {
		int pos = 0;
		if (mData.length >= 10 && mData[0] == 'I' && mData[1] == 'D' && mData[2] == '3') {
			// The tag size is four bytes of seven bits each; e.g. size bytes 0, 0, 0, 20 give 20,
			// so frames are searched from offset 30.
			pos = 10 + ((mData[6] & 0x7f) << 21 | (mData[7] & 0x7f) << 14 | (mData[8] & 0x7f) << 7 | (mData[9] & 0x7f));
			// When bit 0x10 of byte 5 is set, ten more bytes after the tag are skipped as well.
			if ((mData[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		double time = 0;
		// Four header bytes must fit, and pos only moves forward, so the loop always ends.
		while (pos + 4 <= mData.length) {
			int b1 = mData[pos + 1] & 0xff;
			int b2 = mData[pos + 2] & 0xff;
			// 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
			int version = (b1 >> 3) & 3;
			int bitrateIndex = b2 >> 4;
			int rateIndex = (b2 >> 2) & 3;
			// A header counts only when its first 11 bits are all set, the version is not the
			// reserved value 1, the layer bits say Layer III, and both rate indexes point inside
			// their tables; otherwise the next byte is tried.
			if ((mData[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
					|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				pos++;
				continue;
			}
			int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
			int samples = version == 3 ? 1152 : 576;
			// Bytes per frame are samples / 8 × bit rate / sample rate in int arithmetic, plus one
			// for the padding bit; e.g. MPEG-1, 128 kbit/s, 44100 Hz: 144 × 128000 / 44100 = 417.
			int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
			// A frame cut off by the end of the data ends the scan and is not indexed.
			if (pos + length > mData.length) {
				break;
			}
			mFrameOffsets.add(pos);
			mFrameLengths.add(length);
			mFrameTimes.add(time);
			// Each frame adds its duration, e.g. 1152 / 44100 ≈ 0.0261 s for MPEG-1 at 44.1 kHz.
			time += (double) samples / sampleRate;
			pos += length;
		}
		// Rounded to two decimals: 2.6122 s becomes 2.61.
		mSeconds = Math.round(time * 100) / 100.0;
	}

	void save() {
		double start;
		double end;
		try {
			// An empty or non-numeric field throws NumberFormatException and stops the save with a
			// message.
			start = Double.parseDouble(edit_start.getText().toString());
			end = Double.parseDouble(edit_end.getText().toString());
		} catch (NumberFormatException e) {
			txt_message.setText(R.string.wrong_number);
			return;
		}
		if (start >= end) {
			txt_message.setText(R.string.start_after_end);
			return;
		}
		// End is compared with the rounded length, so an End equal to the shown value is allowed.
		if (end > mSeconds) {
			txt_message.setText(R.string.end_too_long);
			return;
		}
		String name = mFile.getName();
		int dot = name.lastIndexOf('.');
		// The output goes beside the input with -cut before the extension: song.mp3 becomes
		// song-cut.mp3, replacing any earlier cut.
		File mFileOut = new File(mFile.getParentFile(), name.substring(0, dot) + "-cut" + name.substring(dot));
		try {
			FileOutputStream mOutputStream = new FileOutputStream(mFileOut);
			for (int i = 0; i < mFrameOffsets.size(); i++) {
				// A frame is kept when it starts at or after Start and before End, so frames are
				// never split and the last one may run past End.
				if (mFrameTimes.get(i) >= start && mFrameTimes.get(i) < end) {
					mOutputStream.write(mData, mFrameOffsets.get(i), mFrameLengths.get(i));
				}
			}
			mOutputStream.close();
			txt_message.setText(getString(R.string.saved, mFileOut.getAbsolutePath()));
		} catch (IOException e) {
			txt_message.setText(getString(R.string.save_failed, e.getMessage()));
		}
	}
}
