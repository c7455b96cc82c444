/*
 * Reverses a video whose path arrives in the "pathvideo" extra, optionally rotating it according
 * to the "check" extra, while the source plays in a VideoView. The reverse button starts
 * MyAsyncTask, whose background step saveandconvert clears or creates the frame folder, extracts
 * JPEG frames with ffmpeg and renames them in reverse order. Its onPostExecute then starts
 * MyAsyncTask1, which encodes those frames into a new MP4 through compress. When that finishes,
 * the frames and their folder are removed and, if the output exists, PlayVideo opens with its
 * path. The fields f and myDir are set in the first stage and read in the second, so the two tasks
 * must run in that order.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class ZReverseActivity extends Activity {
	VideoView videoview;
	ImageView back;
	int time2;
	public ProgressDialog progressBar;
	String path;
	MediaMetadataRetriever media;
	ArrayList<Bitmap> bitmap;
	Button reversebutton;
	Intent intent;
	int maxTime;
	LoadJNI loader,loader1;
	/**
	 * Output MP4, set in saveandconvert and read by compress and MyAsyncTask1.
	 */
	File f;
	/**
	 * Rotation choice from the "check" extra. A value of 1 gives transpose=1 (90 degrees
	 * clockwise), 2 gives transpose=2 (90 degrees counterclockwise), and anything else, including
	 * the default 0, applies no rotation.
	 */
	int check;
	File myDir;

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reverse_video);
		back = (ImageView) findViewById(R.id.back);
		intent = getIntent();
		path = intent.getStringExtra("pathvideo");
		check = intent.getIntExtra("check", 0);
		media = new MediaMetadataRetriever();
		bitmap = new ArrayList<Bitmap>();
		videoview = (VideoView) findViewById(R.id.videoview);
		// This retriever stays open for the activity's lifetime and is released in onDestroy.
		media.setDataSource(path);
		videoview.setVideoPath(path);
		videoview.start();
		maxTime = lengthvideo(path);
		loader = new LoadJNI();
		loader1 = new LoadJNI();
		reversebutton = (Button) findViewById(R.id.reversebutton);
		progressBar = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressBar.setMessage(getResources().getString(R.string.loading));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reversebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first stage is started here; it starts the second stage itself.
				new MyAsyncTask().execute("abc");
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void saveandconvert() throws IOException {
		// This runs in the background; the dialog is touched on the UI thread only.
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.show();
			}
		});
		String root = Environment.getExternalStorageDirectory().toString();
		myDir = new File(root + "/videokit");
		File myDir1 = new File(root + "/Video_Editor");
		// An existing folder is emptied rather than reused as is, because the rename step takes
		// the file count as the frame count, and leftover files would shift every number.
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		else{
			delete(myDir);
		}
		if (!myDir1.exists()) {
			myDir1.mkdirs();
		}
		// The millisecond timestamp gives each run a new output name.
		String videoname = "out" + System.currentTimeMillis() + ".mp4";
		f = new File(myDir1, videoname);
		
		// Extract the frames of the video as images
		try {
			String workFolder1 = getApplicationContext().getFilesDir()
					.getAbsolutePath();
			// Frames are written as Image1.jpg, Image2.jpg, ... at 16 fps. compress reads them
			// back at -r 16, so playback speed matches the source.
			// An argument list, so a path with spaces stays one argument.
			String[] command = { "ffmpeg", "-i", path, "-r", "16", "-f", "image2", "-qscale:v", "25", "/sdcard/videokit/Image%d.jpg" };
			loader1.run(command, workFolder1, this);

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Rename the frames in reverse order
		 if(myDir.isDirectory())
		    {
	        // Frame K of n (ImageK.jpg, K read from its name, since list() gives no order) becomes
	        // pic(n + 1 - K). With 3 files, Image1 becomes pic3 and Image3 becomes pic1. The "pic"
	        // prefix keeps new names apart from the "Image" names still in the folder.
	        String[] children = myDir.list();
	         for (int i = 0; i < children.length; i++)
	        {
		          // replaceAll strips every non-digit, so "Image12.jpg" gives 12. Each name must
		          // hold exactly one run of digits for this to parse.
		          int picNumber = children.length + 1 - Integer.parseInt(children[i].replaceAll("\\D", ""));
		          String fname ="pic" + picNumber + ".jpg";
		          File from =new File(myDir, children[i]);
		          File to =new File(myDir,fname);
		          from.renameTo(to);
		      }
		  }
	} 
	
	/**
	 * The retriever is released before parsing. The value is the duration in milliseconds, so
	 * "65000" means 65 seconds.
	 */
	public int lengthvideo(String path){
		 
		 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	     retriever.setDataSource(path);
	     String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	     try {
	         retriever.release();
	     } catch (IOException e) {
	         e.printStackTrace();
	     }
	     // A missing duration counts as 0.
	     long timeInmillisec = time == null ? 0 : Long.parseLong( time );
	      return (int) timeInmillisec;
	 }

	/**
	 * Encodes the reversed picN.jpg frames into f. Placing -r 16 before -i reads the frames at the
	 * same 16 fps they were extracted at, -y overwrites, and ultrafast favours encoding speed over
	 * file size. Failures are caught and only printed.
	 */
	public void compress() {
		 try {
			      String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
			     
				  if(check == 1){
					  String commandStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -vf transpose=1 -preset ultrafast "+f.toString();
					  loader.run( GeneralUtils.utilConvertToComplex(commandStr), workFolder , this);
				  }
				  else if(check == 2){
					  String cmdStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -vf transpose=2 -preset ultrafast "+f.toString();
						
					   loader.run( GeneralUtils.utilConvertToComplex(cmdStr), workFolder , this);
				  }
				  else{
					  String cmdStr = "ffmpeg -y -r 16 -i /sdcard/videokit/pic%d.jpg -preset ultrafast "+f.toString();
						
					    loader.run( GeneralUtils.utilConvertToComplex(cmdStr), workFolder , this);
				  }
		  ContentValues values = new ContentValues();

			values.put(MediaStore.Video.Media.DATA, f.getPath());

			values.put(MediaStore.Video.Media.DATE_TAKEN, f.lastModified());

			// Registers the output in the media store's video table so gallery apps can list it.
			getApplication().getContentResolver().insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);	
			getApplication().getContentResolver().notifyChange(Uri.parse("file://"+ f.getPath()), null);
		 } catch (Throwable e) {
		     e.printStackTrace();
			}
	}
	 /**
	  * Recurses into directories but returns without removing the directory itself. Every file
	  * in it is deleted; one that cannot be deleted throws.
	  */
	 public void delete(File file)
		        throws IOException{

		    	if(file.isDirectory()){

		    		//recursive delete of the directory contents
		    		for (File child : file.listFiles()) {
		    			delete(child);
		    		}
		    		return;
		    	}
		    	if(!file.delete()){
		    		throw new FileNotFoundException("Failed to delete file: " + file);
		    	}
		    }
	 /**
	  * First stage: shows the dialog, then extracts and reverses the frames off the UI thread.
	  */
	 class MyAsyncTask extends AsyncTask<String, String, Void> {

			InputStream inputStream = null;
			String result = "";


			@Override
			protected void onPreExecute() {

				progressBar.show();
				progressBar.setCancelable(false);

			}

			@Override
			protected Void doInBackground(String... params) {

				try {
				 saveandconvert();
				} catch (IOException e) {
				
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {

	            // Starting the encoder only here means every frame is renamed before ffmpeg reads
	            // pic%d.jpg.
	            new MyAsyncTask1().execute("abc");
				
			}
		}
	 
	 /**
	  * Second stage: the dialog shown by the first stage stays up while compress runs and is
	  * dismissed once it is done.
	  */
	 class MyAsyncTask1 extends AsyncTask<String, String, Void> {

			InputStream inputStream = null;
			String result = "";


			@Override
			protected void onPreExecute() {

				progressBar.setCancelable(false);

			}

			@Override
			protected Void doInBackground(String... params) {

				 compress();

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {

				if (progressBar.isShowing()) {
					progressBar.dismiss();

				}
				// Frames are deleted one by one first, because File.delete removes a directory
				// only when it is empty.
				if(myDir.isDirectory())
			    {
		        String[] children = myDir.list();
		         for (int i = 0; i < children.length; i++)
		        {
			         new File(myDir,children[i]).delete();
		             
			      }
			  }
				myDir.delete();
				// Errors are only printed on the way, so a missing output is what tells of them.
				if (f == null || !f.exists()) {
					Toast.makeText(ZReverseActivity.this, "Error in reversing Video!", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(ZReverseActivity.this, PlayVideo.class);
    			intent.putExtra("file_dir", f.getAbsolutePath());
    			intent.putExtra("value", 1);
    			startActivity(intent);
    			// Finishing removes this screen, so going back from PlayVideo skips it.
    			finish(); 
				
			}
		}
}
