/*
 * Robolectric tests of cutting: they build MP3 byte streams from frame headers the parser accepts,
 * open the editor on them, type Start and End, tap save and compare the message and the written
 * bytes. Expected lengths are worked with the same frame-size and duration arithmetic as
 * readFrames.
 */
package com.mp3.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
	/** count frames of the given length, each header b1 b2 00, each body filled with its index. */
	static byte[] frames(int count, int b1, int b2, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			// Filling the body with the frame index makes each frame's bytes distinct, so a wrong
			// range in the output fails the comparison.
			byte[] frame = new byte[length];
			Arrays.fill(frame, (byte) i);
			frame[0] = (byte) 0xff;
			frame[1] = (byte) b1;
			frame[2] = (byte) b2;
			frame[3] = 0;
			out.write(frame, 0, length);
		}
		return out.toByteArray();
	}

	// An ID3v2 tag whose 20 bytes of body begin like a frame header; then 100 MPEG-1 Layer III
	// frames, 128 kbit/s, 44.1 kHz.
	static final byte[] ID3 = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20, (byte) 0xff, (byte) 0xfb, (byte) 0xe0, 0 };
	/**
	 * Header fb 90 parses as MPEG-1 Layer III with bit rate index 9 (128 kbit/s), sample rate
	 * index 0 (44100 Hz) and no padding: 144 × 128000 / 44100 = 417 bytes per frame.
	 */
	static final byte[] FRAMES = frames(100, 0xfb, 0x90, 417);

	@After
	public void removeFiles() {
		ListMusicTest.delete(ListMusicTest.MNT);
	}

	static RingdroidEditActivity editor(File song) {
		// The song's absolute path becomes the intent's data, which onCreate opens as a file.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()));
		// setup drives the activity through create, start and resume, so readFrames has already
		// run.
		return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
	}

	static String save(RingdroidEditActivity mEditor, String start, String end) {
		((EditText) mEditor.findViewById(R.id.edit_start)).setText(start);
		((EditText) mEditor.findViewById(R.id.edit_end)).setText(end);
		mEditor.findViewById(R.id.btn_save).performClick();
		return ((TextView) mEditor.findViewById(R.id.txt_message)).getText().toString();
	}

	@Test
	public void tappedSongIsCutFromStartToEnd() throws Exception {
		ByteArrayOutputStream song = new ByteArrayOutputStream();
		song.write(ID3);
		// The 14 bytes of ID3 plus 16 zero bytes fill the 10-byte header and 20-byte body, so the
		// first frame starts at 30.
		song.write(new byte[16]);
		song.write(FRAMES);
		ListMusicTest.makeFile("music/song.mp3", song.toByteArray());
		ListMusic mListMusic = RunListMusic.startListMusic();
		mListMusic.listMusic.getAdapter().getView(0, null, mListMusic.listMusic).performClick();
		Intent intent = shadowOf(mListMusic).getNextStartedActivity();
		assertEquals("com.mp3.editor.RingdroidEditActivity", intent.getComponent().getClassName());
		RingdroidEditActivity mEditor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();

		// 100 frames × 1152 / 44100 s = 2.612 s, shown rounded as 2.61.
		assertEquals("song.mp3: 2.61 seconds", ((TextView) mEditor.findViewById(R.id.txt_info)).getText().toString());
		assertEquals("2.61", ((EditText) mEditor.findViewById(R.id.edit_end)).getText().toString());
		File cut = new File(ListMusicTest.MNT, "music/song-cut.mp3");
		assertEquals("Saved to " + cut.getAbsolutePath(), save(mEditor, "1", "2"));
		// Frame i starts at i * 1152 / 44100 s: frames 39 to 76 start from 1 s to 2 s.
		byte[] expected = Arrays.copyOfRange(FRAMES, 39 * 417, 77 * 417);
		// copyOfRange's end is exclusive, so the range stops after frame 76.
		assertArrayEquals(expected, Files.readAllBytes(cut.toPath()));
	}

	@Test
	public void wrongEntriesAndFilesWithoutFramesWriteNothing() throws Exception {
		RingdroidEditActivity mEditor = editor(ListMusicTest.makeFile("song.mp3", FRAMES));
		// An empty field and a word both fail to parse.
		assertEquals("Enter Start and End in seconds", save(mEditor, "", "2"));
		assertEquals("Enter Start and End in seconds", save(mEditor, "0", "two"));
		assertEquals("Start must be before End", save(mEditor, "2", "2"));
		// 2.62 is past the rounded length of 2.61.
		assertEquals("End is past the length", save(mEditor, "0", "2.62"));
		// None of the rejected saves created the output file.
		assertFalse(new File(ListMusicTest.MNT, "song-cut.mp3").exists());

		// Bit rate index 15 in 0xf0 rejects the only 0xff byte, and no later byte starts a header.
		mEditor = editor(ListMusicTest.makeFile("noise.mp3", new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0xf0, 0, 1, 2 }));
		assertEquals("noise.mp3 holds no MP3 frame: nothing to save", ((TextView) mEditor.findViewById(R.id.txt_message)).getText().toString());
		assertFalse(mEditor.findViewById(R.id.btn_save).isEnabled());
	}

	@Test
	public void framesOfMpeg2And25GiveTheLength() throws Exception {
		ByteArrayOutputStream song = new ByteArrayOutputStream();
		// 50 MPEG-2 frames, 64 kbit/s, 22.05 kHz, padded: 209 bytes and 576 / 22050 s each.
		song.write(frames(50, 0xf3, 0x82, 209));
		// 10 MPEG-2.5 frames, 64 kbit/s, 8 kHz: 576 bytes and 0.072 s each.
		song.write(frames(10, 0xe3, 0x88, 576));
		RingdroidEditActivity mEditor = editor(ListMusicTest.makeFile("song.mp3", song.toByteArray()));
		// 50 × 576 / 22050 ≈ 1.306 s plus 10 × 0.072 = 0.72 s gives 2.026 s, rounded to 2.03.
		assertEquals("song.mp3: 2.03 seconds", ((TextView) mEditor.findViewById(R.id.txt_info)).getText().toString());
	}
}
