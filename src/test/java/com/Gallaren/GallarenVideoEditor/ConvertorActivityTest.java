/*
 * Runs the conversion screen on the ffmpeg sample clip. A tap on a format button is expected to
 * write the next videoN into Video_Editor under the host storage, and ffprobe then names its
 * container. The tick button is expected to open PlayVideo on that file, or to show a toast and
 * open nothing before any conversion.
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConvertorActivityTest extends AppTest {

	ConvertorActivity open(File clip) {
		// The path goes under "pathVideo", the extra that MainActivity uses for this tool.
		return start(ConvertorActivity.class, new Intent().putExtra("pathVideo", clip.getPath()));
	}

	/** Each launch encodes into the next videoN, in the container of the format tapped. */
	@Test
	public void convertsIntoTheChosenContainer() throws Exception {
		File clip = sample();
		open(clip).findViewById(R.id.mkv).performClick();
		// Runs what the click posted to the main looper, so the file is checked only after the
		// result has landed.
		idle();
		// Storage is emptied before each test, so the first file written here is numbered 1.
		File mkv = new File(storage, "Video_Editor/video1.mkv");
		assertTrue(probe(mkv, "format=format_name").startsWith("matroska"));

		ConvertorActivity second = open(clip);
		second.findViewById(R.id.avi).performClick();
		idle();
		// The second launch numbers on from the first file still in the folder, so it gets 2.
		File avi = new File(storage, "Video_Editor/video2.avi");
		assertEquals("avi", probe(avi, "format=format_name"));
		assertEquals(avi.getPath(), shadowOf(second.video).getVideoPath());
		// Index 1 is the second insert, the row for video2, which carries its path in _data.
		assertEquals(avi.getPath(), shadowOf(app().getContentResolver()).getInsertStatements().get(1)
				.getContentValues().getAsString(MediaStore.Video.Media.DATA));

		second.findViewById(R.id.correct).performClick();
		Intent play = nextStarted();
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(avi.getAbsolutePath(), play.getStringExtra("file_dir"));
	}

	/** The tick before any conversion, on a video whose length is not stored, asks for one. */
	@Test
	public void tickBeforeConvertingAsksForAConversion() throws Exception {
		// This file is never created and has no duration registered.
		open(new File(tmp.getRoot(), "unmeasured.mp4")).findViewById(R.id.correct).performClick();
		assertEquals("Please Convert the Video first!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
