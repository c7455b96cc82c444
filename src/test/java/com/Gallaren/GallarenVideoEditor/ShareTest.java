/*
 * Checks ImageDisplay and PlayVideo: each one shows its file, and its share button is expected to
 * start a chooser. The chooser's inner intent must carry the given MIME type, the file's content
 * URI as EXTRA_STREAM, and the read grant. install registers a package with the shadow package
 * manager, so one direct button finds its app and sends to it, while the other button's app is
 * absent and nothing starts.
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/** Showing an image or playing a video, and sharing it. */
public class ShareTest extends AppTest {

	static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		// A PackageInfo with only its package name is enough for the shadow to list the app as
		// installed.
		shadowOf(app().getPackageManager()).installPackage(app);
	}

	/** Share: a chooser around a send of type, with the file's content URI, readable by the app chosen. */
	static void assertShares(Activity screen, String type, Uri content) {
		screen.findViewById(R.id.share).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(type, send.getType());
		assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Masked, so other flags may be set as well.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/** A direct button sends straight to its app when that app is installed, and does nothing when not. */
	static void assertSendsStraight(Activity screen, int installed, String packageName, int missing, Uri content) {
		screen.findViewById(installed).performClick();
		Intent send = nextStarted();
		assertEquals(packageName, send.getPackage());
		assertEquals(content, send.getParcelableExtra(Intent.EXTRA_STREAM));
		screen.findViewById(missing).performClick();
		// Null means no activity was started for the app that is not installed.
		assertNull(nextStarted());
	}

	static Uri content(File file) {
		// The expected URI is the provider authority, then the file's folder name, then the file
		// name; Video_to_Image/Image1.jpg becomes .../Video_to_Image/Image1.jpg.
		return Uri.parse("content://com.Gallaren.GallarenVideoEditor.myfileprovider/"
				+ file.getParentFile().getName() + "/" + file.getName());
	}

	@Test
	public void showsAndSharesAnImage() throws Exception {
		File image = new File(storage, "Video_to_Image/Image1.jpg");
		image.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(image);
		// PNG bytes under a .jpg name; the drawable check below needs only a file that decodes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		// Facebook is installed and Twitter is not, which is the pair given to
		// assertSendsStraight.
		install("com.facebook.katana");
		Activity screen = start(ImageDisplay.class, new Intent().putExtra("imagepath", image.getPath()));
		assertNotNull(((ImageView) screen.findViewById(R.id.image)).getDrawable());
		assertShares(screen, "image/*", content(image));
		assertSendsStraight(screen, R.id.facebook, "com.facebook.katana", R.id.twitter, content(image));
	}

	@Test
	public void playsAndSharesAVideo() {
		// Its length is not stored; it plays all the same.
		File video = new File(storage, "Video_Editor/video1.mp4");
		// Instagram is installed and Facebook is not, so here the Facebook button must start
		// nothing.
		install("com.instagram.android");
		PlayVideo screen = start(PlayVideo.class, new Intent().putExtra("file_dir", video.getPath()));
		ShadowVideoView player = shadowOf(screen.video);
		assertEquals(video.getPath(), player.getVideoPath());
		// Playback starts as the screen opens, with no tap.
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.GONE, screen.play.getVisibility());
		// Completion is expected to bring back the play button that is hidden during playback.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, screen.play.getVisibility());
		assertShares(screen, "video/*", content(video));
		assertSendsStraight(screen, R.id.instagram, "com.instagram.android", R.id.facebook, content(video));
	}
}
