/*
 * Drives the VideotoAudio screen under Robolectric and then checks its output with the machine's
 * ffmpeg tools. The first test clicks the choose button, answers the pick request with the sample
 * clip, and clicks submit. After idle() it checks the mp3 that was written and the view intent
 * that was started. The second test answers the pick with a URI that cannot be resolved, then
 * checks the toasts and that nothing was started.
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VideotoAudioTest extends AppTest {

	/** Each launch writes the picked video's sound into the next audioN.mp3 and opens it. */
	@Test
	public void extractsTheSoundAsMp3() throws Exception {
		File clip = sample();
		// Two launches in one run check that the file number goes up (audio1.mp3, then audio2.mp3)
		// rather than the second launch reusing the first name.
		for (int launch = 1; launch <= 2; launch++) {
			VideotoAudio screen = start(VideotoAudio.class, new Intent());
			screen.findViewById(R.id.chooselayout).performClick();
			ShadowActivity shadow = shadowOf(screen);
			// The picked clip goes back as the result of the very intent that the choose click
			// started for a result.
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(gallery(clip.getPath())));
			screen.findViewById(R.id.submit).performClick();
			idle();
			File mp3 = new File(storage, "VideoConverter_mp3/audio" + launch + ".mp3");
			assertEquals("mp3", probe(mp3, "stream=codec_name"));
			// volumedetect prints a max_volume line, and a peak above -30 dB shows that real sound
			// was extracted; a silent track would fail.
			Matcher loudest = Pattern.compile("max_volume: (\\S+) dB")
					.matcher(run("ffmpeg", "-i", mp3.getPath(), "-af", "volumedetect", "-f", "null", "-"));
			assertTrue(loudest.find() && Double.parseDouble(loudest.group(1)) > -30);
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(mp3), view.getData());
			assertEquals("audio/*", view.getType());
		}
	}

	/** A pick the media store cannot answer says so and leaves no video chosen. */
	@Test
	public void submitWithoutAVideoAsksForOne() {
		VideotoAudio screen = start(VideotoAudio.class, new Intent());
		screen.findViewById(R.id.chooselayout).performClick();
		ShadowActivity shadow = shadowOf(screen);
		// Nothing can resolve the "nowhere" authority, so the screen has no path for this pick.
		shadow.receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/video/1")));
		assertEquals(app().getString(R.string.notfound), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.submit).performClick();
		idle();
		assertEquals(app().getString(R.string.no_video_selected), ShadowToast.getTextOfLatestToast());
		// A submit with no video must start no activity.
		assertNull(nextStarted());
	}
}
