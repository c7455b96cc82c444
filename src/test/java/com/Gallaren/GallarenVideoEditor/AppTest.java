package com.Gallaren.GallarenVideoEditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the host's external storage, the gallery, sample media and ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File storage;
	static String picked;

	@Before
	public void host() throws Exception {
		// One folder for every test, emptied before each: FileProvider keeps the roots it first saw.
		storage = new File("target/storage").getAbsoluteFile();
		AllVideo.deleteFolder(storage);
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// An AsyncTask's background work runs to its end as it is started; idle() then posts its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device's media store, as the app's target SDK has it: it takes new rows with their _data.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
				cursor.addRow(new Object[] { picked });
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return uri;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * A 3 s clip made by ffmpeg, 320x240 at 25 fps with a counter and a tone, a key frame each second as
	 * a camera writes them, in a folder whose name has a space; its length is told to the host.
	 */
	File sample() throws Exception {
		File clip = new File(tmp.newFolder("My Videos"), "clip.mp4");
		ffmpeg("-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25", "-f", "lavfi", "-i",
				"sine=duration=3", "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", clip.getPath());
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		return clip;
	}

	static String ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-y";
		command[2] = "-loglevel";
		command[3] = "error";
		System.arraycopy(args, 0, command, 4, args.length);
		return run(command);
	}

	/** ffprobe's value of one entry, e.g. "format=format_name". */
	static String probe(File media, String entry) throws Exception {
		return run("ffprobe", "-v", "quiet", "-show_entries", entry, "-of", "default=nw=1:nk=1", media.getPath()).trim();
	}

	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0)
			throw new AssertionError(String.join(" ", command) + "\n" + out);
		return out;
	}

	/** A video picked from the gallery: a content URI whose _data column the media store answers with path. */
	static Uri gallery(String path) {
		picked = path;
		return Uri.parse("content://media/external/video/media/1");
	}
}
