/*
 * Runs the video-to-image screen on a path whose length exists only as retriever metadata, so no
 * real file is needed. One test moves the seek bar by key presses, registers a frame at the bar's
 * position and checks the saved JPEG and the jump to the image list. The other fires the
 * chronometer tick by hand and reads the "position / length" text.
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

public class ImageActivityTest extends AppTest {

	String path;

	ImageActivity open(String duration) {
		path = new File(tmp.getRoot(), "clip.mp4").getPath();
		// The duration is registered before start, so it is already there when the activity is set
		// up.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
		return start(ImageActivity.class, new Intent().putExtra("pathvideo", path));
	}

	/**
	 * The camera button saves the frame at the position the seek bar chose, then lists the images;
	 * the second launch's position, 40 minutes in, is more microseconds than an int holds.
	 */
	@Test
	public void savesTheFrameAtTheCurrentPosition() {
		String[] lengths = { "3000", "3000000" };
		int[] presses = { 1, 16 };
		for (int launch = 1; launch <= 2; launch++) {
			// Both launches run in one test, so storage is emptied once and the images go to
			// Image1 and then Image2.
			ImageActivity screen = open(lengths[launch - 1]);
			screen.findViewById(R.id.pause).performClick();
			SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
			for (int press = 0; press < presses[launch - 1]; press++)
				bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			frame.eraseColor(launch == 1 ? Color.RED : Color.BLUE);
			// The key is milliseconds times 1000, in microseconds, so this bitmap comes back only
			// if the screen asks for exactly the bar's position. At 40 minutes that is 2,400,000
			// ms, or 2,400,000,000 µs, which is past Integer.MAX_VALUE (2,147,483,647). The 1000L
			// keeps the product a long.
			ShadowMediaMetadataRetriever.addFrame(path, bar.getProgress() * 1000L, frame);
			screen.findViewById(R.id.screenshot).performClick();
			Bitmap saved = BitmapFactory.decodeFile(new File(storage, "Video_to_Image/Image" + launch + ".jpg").getPath());
			// Red on the first launch and blue on the second, so a file left from the first launch
			// could not pass the second check.
			assertEquals(frame.getPixel(5, 5), saved.getPixel(5, 5));
			assertEquals(ImageDisplayActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void timerShowsPositionAndLengthInMinutesAndSeconds() {
		ImageActivity screen = open("123000");
		// 65432 ms gives 1:05, because the 0.432 s is dropped and not rounded, and the 123000 ms
		// length gives 2:03.
		screen.video.seekTo(65432);
		screen.timer.getOnChronometerTickListener().onChronometerTick(screen.timer);
		assertEquals("1:05 / 2:03", ((TextView) screen.findViewById(R.id.timertext)).getText().toString());
		screen.video.seekTo(5000);
		screen.timer.getOnChronometerTickListener().onChronometerTick(screen.timer);
		assertEquals("0:05 / 2:03", ((TextView) screen.findViewById(R.id.timertext)).getText().toString());
		// A video whose length is not stored opens all the same, its length shown as 0:00.
		screen = start(ImageActivity.class, new Intent().putExtra("pathvideo", tmp.getRoot() + "/unmeasured.mp4"));
		screen.video.seekTo(5000);
		screen.timer.getOnChronometerTickListener().onChronometerTick(screen.timer);
		assertEquals("0:05 / 0:00", ((TextView) screen.findViewById(R.id.timertext)).getText().toString());
	}
}
