/*
 * Checks the three list screens over folders under the host storage: ImageDisplayActivity on
 * Video_to_Image, MyAudio on VideoConverter_mp3 and AllVideo on Video_Editor. open makes empty
 * files and starts a screen, rows reads the shown labels, and tapFirst and deleteFirst act on row
 * 0. Labels follow the row position, not the file name: Trim1.mp4 shows as "Video 2", and after a
 * delete the row left reads "1".
 */
package com.Gallaren.GallarenVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists of saved images, audio and edited videos. */
public class ListsTest extends AppTest {

	/**
	 * Both fields are reused by every open call, including several in one test.
	 */
	ListView list;
	File first;

	/** Starts screen on folder, which holds the files names; first is the file of the first row. */
	void open(Class<? extends Activity> screen, String folder, String... names) throws Exception {
		File dir = new File(storage, folder);
		dir.mkdirs();
		for (String name : names)
			new File(dir, name).createNewFile();
		list = (ListView) start(screen, new Intent()).findViewById(R.id.gridView1);
		// first is set only when files were made, so an open on an empty folder leaves it as the
		// last open set it.
		if (names.length > 0)
			first = new File(dir, dir.list()[0]);
	}

	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Reads the laid-out child views, not the adapter, so after a delete it sees what the list
		// shows.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textslide)).getText().toString());
		return rows;
	}

	Intent tapFirst() {
		list.performItemClick(list.getChildAt(0), 0, 0);
		return nextStarted();
	}

	/** A long press on the first row, then OK in the dialog that asks. */
	void deleteFirst() {
		list.getChildAt(0).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirming dialog must carry R.string.deleted before OK is pressed.
		assertEquals(app().getString(R.string.deleted), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets anything the OK click posted run before the caller checks the folder and the rows.
		idle();
	}

	@Test
	public void imagesOpenAndDelete() throws Exception {
		open(ImageDisplayActivity.class, "Video_to_Image", "Image1.jpg", "Image2.jpg");
		assertEquals(Arrays.asList("Image 1", "Image 2"), rows());
		Intent show = tapFirst();
		assertEquals(ImageDisplay.class.getName(), show.getComponent().getClassName());
		assertEquals(first.getAbsolutePath(), show.getStringExtra("imagepath"));
		deleteFirst();
		assertFalse(first.exists());
		assertEquals(Arrays.asList("Image 1"), rows());
	}

	@Test
	public void audioPlaysAndDeletes() throws Exception {
		open(MyAudio.class, "VideoConverter_mp3", "audio1.mp3", "audio2.mp3");
		assertEquals(Arrays.asList("Audio 1", "Audio 2"), rows());
		Intent play = tapFirst();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(first), play.getData());
		assertEquals("audio/*", play.getType());
		deleteFirst();
		assertFalse(first.exists());
		assertEquals(Arrays.asList("Audio 1"), rows());
	}

	@Test
	public void videosPlayAndDelete() throws Exception {
		open(AllVideo.class, "Video_Editor", "video1.mp4", "Trim1.mp4");
		// Trim1.mp4 gets "Video 2" from its place in the list, not from its name.
		assertEquals(Arrays.asList("Video 1", "Video 2"), rows());
		Intent play = tapFirst();
		assertEquals(PlayVideo.class.getName(), play.getComponent().getClassName());
		assertEquals(first.getPath(), play.getStringExtra("file_dir"));
		deleteFirst();
		assertFalse(first.exists());
		assertEquals(Arrays.asList("Video 1"), rows());
	}

	@Test
	public void emptyFoldersSaySo() throws Exception {
		// With no files the screen shows a toast, and list gets no rows.
		open(ImageDisplayActivity.class, "Video_to_Image");
		assertEquals("No Images Stored!", ShadowToast.getTextOfLatestToast());
		open(MyAudio.class, "VideoConverter_mp3");
		assertEquals("No Audio Store", ShadowToast.getTextOfLatestToast());
		open(AllVideo.class, "Video_Editor");
		assertEquals(app().getString(R.string.firstly_create), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletingAFileAlreadyGoneKeepsTheRow() throws Exception {
		Object[][] lists = { { ImageDisplayActivity.class, "Video_to_Image" }, { MyAudio.class, "VideoConverter_mp3" },
				{ AllVideo.class, "Video_Editor" } };
		for (Object[] each : lists) {
			// Each screen gets two empty files, "a" and "b", in its own folder.
			open((Class<? extends Activity>) each[0], (String) each[1], "a", "b");
			// The file is removed behind the screen's back, so the delete finds it gone.
			first.delete();
			deleteFirst();
			assertEquals("not exist", ShadowToast.getTextOfLatestToast());
			// Counted on the adapter, not on the views, so the row must still be in the data.
			assertEquals(2, list.getAdapter().getCount());
		}
	}
}
