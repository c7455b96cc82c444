/*
 * Reverses the sample clip through the ZReverseActivity screen and checks the result with ffmpeg.
 * Frames are shrunk to tiny grey images and compared by summed pixel difference, so the test needs
 * only a close match, not an exact one. The "check" extra picks a rotation, which the test
 * confirms through the output size. A second test feeds an empty file and expects a toast and no
 * playback.
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ZReverseActivityTest extends AppTest {

	/** Each frame of video, grey at 32x24. */
	byte[][] frames(File video) throws Exception {
		File raw = tmp.newFile();
		ffmpeg("-i", video.getPath(), "-vf", "scale=32:24,format=gray", "-f", "rawvideo", raw.getPath());
		byte[] all = Files.readAllBytes(raw.toPath());
		// A 32x24 grey frame is one byte per pixel, so 768 bytes; integer division drops any
		// partial trailing frame.
		byte[][] frames = new byte[all.length / 768][768];
		for (int i = 0; i < frames.length; i++)
			System.arraycopy(all, i * 768, frames[i], 0, 768);
		return frames;
	}

	/**
	 * Both arrays must be the same length (768 here); b shorter than a would throw.
	 */
	static long distance(byte[] a, byte[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++)
			sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
		return sum;
	}

	File reverse(File clip, int check) {
		ZReverseActivity screen = start(ZReverseActivity.class,
				new Intent().putExtra("pathvideo", clip.getPath()).putExtra("check", check));
		screen.findViewById(R.id.reversebutton).performClick();
		idle();
		Intent play = nextStarted();
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		// No files may be left at /sdcard/videokit after the reverse finishes.
		assertFalse(new File("/sdcard/videokit").exists());
		File out = new File(play.getStringExtra("file_dir"));
		// Each call writes a new outN.mp4, so each one is removed when the JVM exits.
		out.deleteOnExit();
		assertEquals("/sdcard/Video_Editor", out.getParent());
		assertTrue(out.getName().matches("out\\d+\\.mp4"));
		return out;
	}

	/** The frames come out last first; "check" 1 or 2 turns the video a quarter. */
	@Test
	public void reversesTheFrames() throws Exception {
		// The commands name /sdcard/videokit, which on a device is the external storage folder.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		File clip = sample();
		File reversed = reverse(clip, 0);
		byte[][] in = frames(clip), out = frames(reversed);
		byte[] first = in[0], last = in[in.length - 1];
		// Re-encoding changes pixels, so the first output frame only has to be closer to the last
		// input frame than to the first.
		assertTrue(distance(out[0], last) < distance(out[0], first));
		assertTrue(distance(out[out.length - 1], first) < distance(out[out.length - 1], last));
		assertEquals("320\n240", probe(reversed, "stream=width,height"));
		// probe prints width and height on separate lines; a quarter turn swaps 320x240 into
		// 240x320.
		assertEquals("240\n320", probe(reverse(clip, 1), "stream=width,height"));
		assertEquals("240\n320", probe(reverse(clip, 2), "stream=width,height"));
	}

	/** A file ffmpeg cannot read, whose length is not stored either, gives no video, and the screen says so. */
	@Test
	public void aFailedReverseSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ZReverseActivity screen = start(ZReverseActivity.class,
				new Intent().putExtra("pathvideo", tmp.newFile("notes.mp4").getPath()));
		screen.findViewById(R.id.reversebutton).performClick();
		idle();
		assertEquals("Error in reversing Video!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
