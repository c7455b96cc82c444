/*
 * Lets the user pick a video from the media store, shows a frame from it, and on submit extracts
 * its audio track to an MP3 file with ffmpeg through LoadJNI. The pick result resolves a file path
 * into pathvideo1, and the submit button needs that path before it starts Asynctask. The task
 * shows a blocking progress dialog and runs compressImage off the UI thread to choose the next
 * numbered output file and call compress. Back on the UI thread, it opens the MP3 in an audio
 * viewer if the file was written. The output number is kept in default shared preferences, so file
 * names keep counting across launches.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.IOException;

/**
 * Video to Audio Conversion 
 *
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class VideotoAudio extends Activity {
ImageView back, choose;
Spinner spinner1;
SharedPreferences pref;
Button submit;
String fotoname;
/**
 * Number used in the next output name. It is loaded from the "videovalue" preference and written
 * back after each increment.
 */
int videoCounter = 1;
LinearLayout chooselayout;
private String pathvideo1, pathvideo2;
public ProgressDialog progress;
int pickStep=0;
LoadJNI loader,loader1;
String time="1.0";
private Uri selectedImage;
Bitmap photo;
File newDir,newDir1,file;
private File file1; 
 
 @SuppressWarnings("deprecation")
@Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.video_audio);
  
   	pref = PreferenceManager.getDefaultSharedPreferences(this);
   	// With "videovalue" stored as 4, the next extraction writes audio4.mp3 and stores 5. With
   	// nothing stored, it starts at audio1.mp3.
   	videoCounter=pref.getInt("videovalue",1);
  
  chooselayout = (LinearLayout)findViewById(R.id.chooselayout);
  back = (ImageView)findViewById(R.id.back);
  choose = (ImageView)findViewById(R.id.choose);
  submit = (Button)findViewById(R.id.submit);
  progress=new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
  progress.setMessage(getResources().getString(R.string.loading));
  loader = new LoadJNI();
  
  chooselayout.setOnClickListener(new View.OnClickListener() {

   @Override
   public void onClick(View v) {
	   pickStep = 1;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    
        intent.setType("video/*");
        startActivityForResult(intent, 200);
   }
  });
  
  
  back.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		finish();
	}
});
  
  
  submit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// pathvideo1 stays null until a pick resolves to a file path, so submitting before
			// that only shows a toast.
			if (pathvideo1==null) {
				Toast.makeText(VideotoAudio.this.getApplicationContext(), R.string.no_video_selected,
						Toast.LENGTH_SHORT).show();
			} else {
				new Asynctask().execute();
			}
		}
	});

 }

 
 @SuppressWarnings("deprecation")
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  // A cancelled pick is ignored, so the previous selection and thumbnail remain.
  if (resultCode == RESULT_OK) {
   switch (requestCode) {

   case 200:
    selectedImage = data.getData();
    pathvideo1=getRealPathFromURI(this, selectedImage);
    // When the path can't be resolved, pathvideo1 is now null and the old thumbnail stays, so
    // submit will refuse until another pick succeeds.
    if (pathvideo1 == null)
     break;
    photo = getVideoFrame(pathvideo1);

    choose.setImageBitmap(photo);

    break;
   }
   super.onActivityResult(requestCode, resultCode, data);
  }

 }
 
 
 /**
  * Called from the background task. Both branches pick audio<N>.mp3 in VideoConverter_mp3 and
  * commit the incremented counter before compress runs, so a failed extraction still uses up its
  * number. They differ only in that the first creates the folder.
  */
 public void compressImage(){
	 String  root = Environment.getExternalStorageDirectory().toString();
		
		try {
			newDir = new File(root + "/VideoConverter_mp3");
		} catch(Exception e) {

			e.printStackTrace();
		}  
		if(!newDir.exists()){
			
			newDir.mkdir();
			fotoname="audio"+videoCounter+".mp3";
			file=new File(newDir,fotoname);
			videoCounter++;
		       SharedPreferences.Editor ed = pref.edit();
		       ed.putInt("videovalue", videoCounter);
		       ed.commit();  
		       
		        compress();

				} else { 

					fotoname="audio"+videoCounter+".mp3";
					file=new File(newDir,fotoname);
					videoCounter++;
			       SharedPreferences.Editor ed = pref.edit();
			       ed.putInt("videovalue", videoCounter);
			       ed.commit();  
			       
			        compress();
			} 
 }
 /**
  * If the query returns no cursor, the URI's own path is used; otherwise the result is the DATA
  * column of the first row.
  */
 public String getRealPathFromURI(Uri contentURI) {
     Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
     String result;
     if (cursor == null) {
         result = contentURI.getPath();
     } else {
         cursor.moveToFirst();
         int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
         result = cursor.getString(idx);
         cursor.close();
     }
     return result;
 }
 /**
  * Reads the DATA column of the first row, and the cursor is closed in finally. If the query
  * returns no cursor, the notfound toast is shown and null is returned.
  */
 public String getRealPathFromURI(Context context, Uri contentUri) {
   Cursor cursor = null;
   try {
     String[] proj = { MediaStore.Images.Media.DATA };
     cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
     if (cursor == null)
       return null;
     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
     cursor.moveToFirst();
     return cursor.getString(column_index);
   } finally {
     if (cursor != null) {
       cursor.close();
       
     }
	   else
	   {
		   Toast.makeText(getApplicationContext(), getResources().getString(R.string.notfound), Toast.LENGTH_SHORT).show();
	   }
   }
 }
 
 /**
  * managedQuery leaves the cursor's lifecycle to the activity, which is why it is not closed here.
  */
 public String getDataPath(Uri uri) {


	    Cursor localCursor = managedQuery(uri,
	            new String[]{MediaStore.Video.VideoColumns.DATA}, null, null, null);
	    int columnIndex = localCursor
	            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
	    localCursor.moveToFirst();
	    return localCursor.getString(columnIndex);
	}
 /**
  * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread, so
  * the dialog is only touched before and after the ffmpeg run.
  */
 public class Asynctask extends AsyncTask<Void,Void,Void>

{

  @Override
 protected void onPreExecute() {
  super.onPreExecute();
  progress.setCancelable(false);
  progress.show();
  
 }
  

 @Override
 protected Void doInBackground(Void... params) {

	 compressImage();
  return null;
 }

 @Override
 protected void onPostExecute(Void result) {

  super.onPostExecute(result);

  if (progress != null && progress.isShowing()) {

		progress.dismiss();

	}
  // file was assigned in compressImage during doInBackground. compress only prints errors, so a
  // missing file is what tells that ffmpeg failed.
  if (!file.exists()) {
   Toast.makeText(getApplicationContext(), "Error in extracting Audio!", Toast.LENGTH_LONG).show();
   return;
  }
  Intent intent  = new Intent();
  intent.setAction(android.content.Intent.ACTION_VIEW);
 
  Uri uri1 = Uri.fromFile(file);
  intent.setDataAndType(uri1, "audio/*");
  startActivity(intent);
 }
}

 /**
  * Any failure in ffmpeg or in the media store insert is caught and only printed, which is why
  * onPostExecute checks that the output file exists.
  */
 public void compress() {
	 
		try {
			String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();

			// -vn drops the video stream, and -ar 44100 -ac 2 -ab 256k set the sample rate,
			// channel count and bitrate. -f mp3 forces the container, and -y overwrites an
			// existing file of the same name. The argument array keeps a path with spaces as a
			// single argument.
			String[] complexCommand = { "ffmpeg","-y", "-i", pathvideo1, "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", "256k", "-f", "mp3", file.toString()};

			// Call the FFmpeg
			loader.run(complexCommand, workFolder, getApplicationContext());

			// Registers the new file with the media store's audio table and signals the change so
			// media apps can list it.
			ContentValues values = new ContentValues();

			values.put(MediaStore.Video.Media.DATA, file.getPath());

			values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());

			getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);	
			getApplication().getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
 @SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public static Bitmap getVideoFrame(String path)
{
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    mediaMetadataRetriever.setDataSource(path);
    // getFrameAtTime takes microseconds, so 1000000 asks for a frame near the one-second mark.
    Bitmap frame = mediaMetadataRetriever.getFrameAtTime(1000000);
    try {
        mediaMetadataRetriever.release();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return frame;
}
 /**
  * Returns the duration metadata in milliseconds, so "65000" gives 65000 for a 65-second video.
  */
 public int lengthofvideo(String path1){
	 
	 MediaMetadataRetriever retriever = new MediaMetadataRetriever();
     retriever.setDataSource(path1);
     String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
     long timeInmillisec = Long.parseLong( time );
      return (int) timeInmillisec;
 }
}
