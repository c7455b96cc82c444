package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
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

	/** Job 3: the handles at a quarter and three quarters keep the middle half of the clip. */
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
	}

	@Test
	public void convertFormatsMillisecondsAsHoursMinutesSeconds() throws Exception {
		open(sample());
		assertEquals("01:02:03", trim.convert(3723000));
		assertEquals("00:00:59", trim.convert(59999));
	}
}
