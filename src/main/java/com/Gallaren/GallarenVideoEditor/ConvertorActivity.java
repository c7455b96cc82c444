/*
 * Plays a video passed in the pathVideo extra and converts it to a chosen container with ffmpeg,
 * run through LoadJNI. Each format button deletes the previous output, pauses playback and calls
 * compressImage. compressImage names a new file in Video_Editor from a counter kept in the default
 * SharedPreferences and starts MyAsyncTask1. The task shows a blocking progress dialog, runs
 * compress on a worker thread to encode the video and register it in MediaStore, then plays the
 * result. The file field links these steps: compressImage sets it, and the task, the next format
 * click and the correct button all read it.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.VideoView;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ConvertorActivity extends Activity {

	ImageView flv1, mp41, mkv1, mov1, gp31, avi1, back, play, correct;
	private Uri selectedImage = null;
	Intent intent;
	Bitmap photo;
	String fotoname;
	Spinner spinner1;
	Button submit;
	SharedPreferences pref;
	/**
	 * Next number for output names, loaded from key videovalue in onCreate and saved again after
	 * each use.
	 */
	int videoCounter = 1;
	/**
	 * file is the current output target; it stays null until the first conversion starts.
	 */
	File newDir1, newDir, file;
	private String path, path1;
	VideoView video;
	private String pathvideo;
	public ProgressDialog progressBar;
	int maxValue;
	String time = "1.0";
	LoadJNI vk;
	LinearLayout chooselayout;
	LoadJNI vk1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convertor_activity);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		videoCounter = pref.getInt("videovalue", 1);
		mp41 = (ImageView) findViewById(R.id.mp4);
		mkv1 = (ImageView) findViewById(R.id.mkv);
		flv1 = (ImageView) findViewById(R.id.flv);
		mov1 = (ImageView) findViewById(R.id.mov);
		gp31 = (ImageView) findViewById(R.id.gp3);
		avi1 = (ImageView) findViewById(R.id.avi);
		back = (ImageView) findViewById(R.id.back);
		correct = (ImageView) findViewById(R.id.correct);
		play = (ImageView) findViewById(R.id.play);
		video = (VideoView) findViewById(R.id.video);
		intent = getIntent();
		path = intent.getStringExtra("pathVideo");
		play.setVisibility(View.GONE);
		video.setVideoPath(path);
		maxValue = lengthofvideo(path);
		video.start();

		progressBar = new ProgressDialog(ConvertorActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressBar.setMessage(getResources().getString(R.string.loading));
		vk = new LoadJNI();
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				play.setVisibility(View.GONE);
				video.start();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		mp41.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click creates a new file name, so deleting the previous output first leaves
				// only the latest conversion on disk.
				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".mp4");

			}
		});
		mkv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".mkv");

			}
		});

		flv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".flv");
			}
		});
		mov1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".mov");
			}
		});
		gp31.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".3gp");
			}
		});
		avi1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ((file != null) && (file.exists()))
					file.delete();
				video.pause();

				compressImage(".avi");
			}
		});
		// Shows the play button again when playback ends, so the user can restart the preview.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setVisibility(View.VISIBLE);

			}
		});
		correct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (video.isPlaying())
					video.pause();
				play.setVisibility(View.VISIBLE);
				Intent intent = new Intent(ConvertorActivity.this,
						PlayVideo.class);
				// Checks existence rather than only null, because a failed conversion leaves file
				// set to a name that was never written.
				if ((file != null) && (file.exists())) {
					intent.putExtra("file_dir", file.getAbsolutePath());
					intent.putExtra("value", 1);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please Convert the Video first!",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int lengthofvideo(String path1) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path1);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Duration is in milliseconds. If the metadata is missing, the length counts as 0. The
		// int cast keeps values up to about 24.8 days.
		long timeInmillisec = time == null ? 0 : Long.parseLong(time);
		return (int) timeInmillisec;
	}

	public void compressImage(String name1) {
		String root = Environment.getExternalStorageDirectory().toString();
		try {
			newDir = new File(root + "/Video_Editor");
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}
		// mkdir creates only the Video_Editor level, so the external storage root must already
		// exist. After that, both branches name the file, persist the counter and start the task
		// in the same way.
		if (!newDir.exists()) {
			newDir.mkdir();
			// Example: with videoCounter = 3 and ".mkv" this names the output video3.mkv and stores
			// 4. The number is used up even if the conversion later fails.
			fotoname = "video" + videoCounter + name1;
			file = new File(newDir, fotoname);
			videoCounter = videoCounter + 1;
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt("videovalue", videoCounter);
			ed.commit();
			new MyAsyncTask1().execute("abc");
		} else {
			fotoname = "video" + videoCounter + name1;
			file = new File(newDir, fotoname);
			videoCounter = videoCounter + 1;
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt("videovalue", videoCounter);
			ed.commit();
			new MyAsyncTask1().execute("abc");
		}
	}

	private String getRealPathFromURI(Uri contentURI) {
		// When the resolver gives no cursor, this falls back to the Uri's own path; otherwise it
		// reads the DATA column of the first row.
		Cursor cursor = getContentResolver().query(contentURI, null, null, null,
				null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String result = cursor.getString(idx);
			cursor.close();
			return result;
		}
	}

	public void compress() {

		try {
			// Working folder handed to the native library, inside app-private storage.
			String workFolder = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			// ffmpeg chooses the container from the extension of file. Video is always scaled to
			// 640x480 H.264 at 20 frames per second with a 16:9 display aspect, and audio is
			// stereo AAC at 44100 bits per second. -strict experimental lets ffmpeg use encoders
			// it flags as experimental.
			String[] complexCommand = { "ffmpeg", "-i", path, "-s", "640x480",
					"-vcodec", "libx264", "-acodec", "aac", "-strict",
					"experimental", "-ac", "2", "-r", "20", "-ab", "44100",
					"-aspect", "16:9", "-preset", "ultrafast",
					file.toString() };
			// In the shown code this is reached only from MyAsyncTask1.doInBackground, so it runs
			// off the UI thread.
			vk.run(complexCommand, workFolder, getApplicationContext());
			// Registers the output with MediaStore so other apps can find it, then notifies
			// observers of its file Uri. DATE_TAKEN gets the modification time in milliseconds,
			// and lastModified returns 0 if the file is missing.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, file.getPath());
			values.put(MediaStore.Video.Media.DATE_TAKEN,
					file.lastModified());
			getApplication()
					.getContentResolver()
					.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							values);
			getApplication()
					.getContentResolver()
					.notifyChange(
							Uri.parse("file://" + file.getPath()), null);


		} catch (Throwable e) {
			// Catching Throwable also covers Errors, such as a failure to link the native code,
			// which are only printed here.
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(path);
		// The time is in microseconds, so 1000000 asks for a frame at or near 1 second in.
		bitmap = mediaMetadataRetriever.getFrameAtTime(1000000);
		try {
			mediaMetadataRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The String parameter is never read; compressImage passes a placeholder.
	 */
	class MyAsyncTask1 extends AsyncTask<String, String, Void> {
		String result = "";
		InputStream inputStream = null;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, and the dialog cannot be cancelled, so the user
			// cannot dismiss it while the file is being written.
			progressBar.show();
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setCancelable(false);

		}

		@Override
		protected Void doInBackground(String... params) {

			progressBar.setCanceledOnTouchOutside(false);
			progressBar.setCancelable(false);
			compress();

			return null;

		}

		@Override
		protected void onPostExecute(Void v) {

			// compress only prints errors, so a missing file is what tells that ffmpeg failed.
			if (!file.exists()) {
				progressBar.dismiss();
				Toast.makeText(getApplicationContext(), "Error in converting Video!",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Switches the preview to the converted file and hides the play button while it plays.
			path1 = file.getAbsolutePath();
			video.setVideoPath(path1);
			play.setVisibility(View.GONE);
			progressBar.dismiss();
			video.start();
		}
	}
}
