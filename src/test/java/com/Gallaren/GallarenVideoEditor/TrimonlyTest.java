package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class TrimonlyTest extends AppTest {

	Trimonly trim;
	VideoTimelineView timeline;

	void open(File clip) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		trim = start(Trimonly.class, new Intent().putExtra("pathVideo", clip.getPath()));
		// The host's part: the TextureView's surface comes up.
		trim.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
		timeline = (VideoTimelineView) trim.findViewById(R.id.video_timeline_view);
	}

	/** A finger takes the handle nearest to from and moves it to to, both fractions of the width. */
	void drag(float from, float to) {
		float width = timeline.getWidth();
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * width, 5, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to * width, 5, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to * width, 5, 0));
	}

	void tick() {
		trim.findViewById(R.id.correct).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The handles at a quarter and three quarters keep the middle half of the clip. */
	@Test
	public void trimsToTheRangeOfTheHandles() throws Exception {
		open(sample());
		drag(0, 0.25f);
		drag(1, 0.75f);
		assertEquals("00:00:02", ((TextView) trim.findViewById(R.id.righttext)).getText().toString());
		tick();
		Intent play = nextStarted();
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		File cut = new File(play.getStringExtra("file_dir"));
		assertEquals(new File(storage, "Video_Editor"), cut.getParentFile());
		assertTrue(cut.getName().matches("Trim\\d+\\.mp4"));
		assertEquals(1.5, Double.parseDouble(probe(cut, "format=duration")), 0.15);
	}

	@Test
	public void rangeRules() throws Exception {
		open(sample());
		tick();
		assertEquals("Bad Range Selected!", ShadowToast.getTextOfLatestToast());
		drag(0, 0.5f);
		drag(1, 0.8f);
		tick();
		assertEquals("Length of range selected is too small!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// A handle stops where the other one stands.
		drag(0.5f, 0.95f);
		assertEquals(0.8f, timeline.getLeftProgress(), 0);
		drag(0.81f, 0.1f);
		assertEquals(0.8f, timeline.getRightProgress(), 0);
		// A video whose length is not stored opens, with no range to trim.
		open(new File(tmp.getRoot(), "unmeasured.mp4"));
		tick();
		assertEquals("Bad Range Selected!", ShadowToast.getTextOfLatestToast());
	}

	/** A trim that fails says so and opens nothing: from an empty file, or into a folder that is a file. */
	@Test
	public void aFailedTrimSaysSo() throws Exception {
		File empty = tmp.newFile("empty.mp4");
		ShadowMediaMetadataRetriever.addMetadata(empty.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		open(empty);
		drag(0, 0.25f);
		tick();
		assertEquals("Error in trimming Video!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		open(sample());
		File folder = new File(storage, "Video_Editor");
		AllVideo.deleteFolder(folder);
		assertTrue(folder.createNewFile());
		drag(0, 0.25f);
		tick();
		assertEquals("Error in trimming Video!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/** A new surface, as after a return to the screen, gets a new player, and the old one is let go. */
	@Test
	public void aNewSurfaceReleasesTheOldPlayer() throws Exception {
		open(sample());
		MediaPlayer first = trim.mMediaPlayer;
		trim.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(trim.mMediaPlayer.isPlaying());
	}

	@Test
	public void convertFormatsMillisecondsAsHoursMinutesSeconds() throws Exception {
		open(sample());
		assertEquals("01:02:03", trim.convert(3723000));
		assertEquals("00:00:59", trim.convert(59999));
	}
}
