package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/** The start: the launcher opens MainActivity, and each button opens its tool. */
	@Test
	public void opensEachTool() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MainActivity main = (MainActivity) start(MainActivity.class, launch);
		LinearLayout buttons = (LinearLayout) main.findViewById(R.id.convert).getParent();
		// Only printed and not asserted: the screen size and the button labels, for a person
		// reading the output.
		StringBuilder shown = new StringBuilder("MainActivity is up, " + MainActivity.width + "x"
				+ MainActivity.height + " px:");
		for (int i = 0; i < buttons.getChildCount(); i++)
			shown.append(" [").append(((Button) buttons.getChildAt(i)).getText()).append("]");
		System.out.println(shown);
		assertEquals(launch.getComponent().getClassName(), MainActivity.class.getName());
		assertTrue(MainActivity.width > 0 && MainActivity.height > 0);

		String path = "/storage/DCIM/clip.mp4";
		// gallery sets the value that the provider returns in _data for any query, whatever the
		// URI's id.
		Intent picked = new Intent().setData(gallery(path));
		Object[][] picks = { { R.id.convert, ConvertorActivity.class, "pathVideo" },
				{ R.id.trim, Trimonly.class, "pathVideo" }, { R.id.toimage, ImageActivity.class, "pathvideo" },
				{ R.id.reverse, ZReverseActivity.class, "pathvideo" } };
		ShadowActivity shadow = shadowOf(main);
		for (Object[] pick : picks) {
			main.findViewById((Integer) pick[0]).performClick();
			Intent gallery = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, gallery.getAction());
			assertEquals("video/*", gallery.getType());
			// Delivers the result to onActivityResult with the request code of the pick that was
			// started.
			shadow.receiveResult(gallery, Activity.RESULT_OK, picked);
			Intent tool = shadow.getNextStartedActivity();
			assertEquals(((Class<?>) pick[1]).getName(), tool.getComponent().getClassName());
			assertEquals(path, tool.getStringExtra((String) pick[2]));
		}
		main.findViewById(R.id.reverse).performClick();
		// With RESULT_CANCELED the result-code check fails before data is read, so the null intent
		// is never touched.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The last screen started is still the gallery.
		assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
		// A pick the media store cannot answer says so and opens nothing.
		main.findViewById(R.id.reverse).performClick();
		// No provider is registered for this authority, so the query returns null and the toast
		// branch runs.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/video/1")));
		assertEquals(app().getString(R.string.notfound), ShadowToast.getTextOfLatestToast());
		// The only thing started since the click is the pick itself.
		assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());

		// These four start their screens directly, with no pick and no extra.
		Object[][] opens = { { R.id.tomp3, VideotoAudio.class }, { R.id.myvideos, AllVideo.class },
				{ R.id.myaudio, MyAudio.class }, { R.id.myimages, ImageDisplayActivity.class } };
		for (Object[] open : opens) {
			main.findViewById((Integer) open[0]).performClick();
			assertEquals(((Class<?>) open[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
	}
}
