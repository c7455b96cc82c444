/*
 * Plays the video whose path arrives in the "file_dir" intent extra and offers ways to share it.
 * Playback starts in onCreate with the play button hidden; when the video ends the button appears,
 * and tapping it hides the button and starts playback again. Every share builds a FileProvider
 * content URI whose authority is the package name plus ".myfileprovider". The share button opens a
 * chooser, while the Facebook, Instagram and Twitter buttons send straight to that app. Each of
 * those three is wired to onClick only when checkapp finds its app installed. The path field is
 * set once in onCreate and read by every share handler.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.IOException;

public class PlayVideo extends Activity implements OnClickListener{

	ImageView back, play;
	VideoView video ;
/**
 * Video duration in milliseconds from lengthofvideo; used as the delay in handler1.
 */
int maxValue;
	Intent intent;
		String path;
		ImageButton facebook, instagram, share, twitter;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.videoplay);
			back = (ImageView) findViewById(R.id.back);
			play = (ImageView) findViewById(R.id.play);
			facebook = (ImageButton) findViewById(R.id.facebook);
			instagram = (ImageButton) findViewById(R.id.instagram);
			share = (ImageButton) findViewById(R.id.share);
			twitter = (ImageButton) findViewById(R.id.twitter);
			
			video = (VideoView) findViewById(R.id.videoview);
			intent = getIntent();
			// Null if the starting intent carried no "file_dir" extra.
			path = intent.getStringExtra("file_dir");
			play.setVisibility(View.GONE);
			video.setVideoPath(path);
			
		maxValue =	lengthofvideo(path);
		
		video.start();
				
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play.setVisibility(View.GONE);
				video.start();
			}
		});
		
		
		video.setOnCompletionListener(new OnCompletionListener(){
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		        play.setVisibility(View.VISIBLE);
		    }

		});
		
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An ad is shown before the chooser opens.
				StartAppAd.showAd(PlayVideo.this);
				File f = new File(path);
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("video/*");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
				
				// The authority must match a FileProvider declared for this package; getUriForFile
				// throws IllegalArgumentException when the file lies outside that provider's
				// configured paths.
				Uri requestFile1 = FileProvider.getUriForFile(getApplicationContext(), getPackageName().toString() +".myfileprovider", f);

				// Lets the app the user picks read the content URI without holding storage
				// permission.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						requestFile1);

				startActivity(Intent.createChooser(sendIntent, "Share"));

			}

		});
		
		
		// Enable the direct share buttons only for installed apps
		if(checkapp("com.facebook.katana")==true){
			// When the app is installed, the button gets the full icon and a click listener;
			// otherwise it gets the alternate icon and no listener, so taps do nothing.
			facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
			facebook.setOnClickListener(this);
		}
		else{
		facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook1));
		}
		if(checkapp("com.instagram.android")==true){
			instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
			instagram.setOnClickListener(this);
		}
			
		else
			instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram1));
				
			if (checkapp("com.twitter.android")==true){
				twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
				twitter.setOnClickListener(this);
			}
				else
					twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter1));		
			
		}
		
		/**
		 * Posts a Runnable to the calling thread's looper to run maxValue ms later, about when a
		 * video started at the same moment would end.
		 */
		public void handler1(){
			Handler handler = new Handler();		
			handler.postDelayed(new Runnable() {
		            public void run() {
		            	
		            }
		        }, maxValue);
		}
		
		// Returns the video's duration in milliseconds
		@SuppressLint({ "NewApi", "InlinedApi" })
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		
		public int lengthofvideo(String videoPath){
			  // extractMetadata returns null when no duration is stored, which counts as 0. For
			  // example, a 90 s video yields "90000", which becomes 90000.
			  MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			  // setDataSource opens the file at once, so the path must name a readable local file.
			  retriever.setDataSource(videoPath);
			String time =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				// Frees the retriever's native resources once the one value is read; release is
				// declared to throw IOException, which is only logged.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			long timeInmillisec = time == null ? 0 : Long.parseLong( time );
			return (int) timeInmillisec;
			  
		}
		
		/**
		 * getApplicationInfo throws NameNotFoundException for a package that is not installed,
		 * which maps to false; a successful lookup reports true.
		 */
		private boolean checkapp(String pac) {
            boolean app_installed = false;
            try
            {
            PackageManager pm = getPackageManager();
            pm.getApplicationInfo(pac, 0);
            app_installed = true;
            }
            catch (NameNotFoundException e) 
            {
                app_installed = false;
            }
            return app_installed;
        }
		
		@Override
		public void onClick(View v) {
		    // Reached only for the buttons given this listener in onCreate, that is, those whose
		    // app was found installed.
		    switch(v.getId()){
		    case R.id.facebook:
		    	StartAppAd.showAd(PlayVideo.this);
		         File f = new File(path);
			      Uri requestFile1 = FileProvider.getUriForFile(getApplicationContext(), getPackageName().toString() +".myfileprovider", f);
			       Intent shareIntent=new Intent(Intent.ACTION_SEND);
			              shareIntent.setType("video/*");
			              shareIntent.putExtra(Intent.EXTRA_STREAM,requestFile1);
			              // setPackage skips the chooser and targets that app alone.
			              shareIntent.setPackage("com.facebook.katana");
			              startActivity(shareIntent);break;
		    case R.id.instagram:
		    	StartAppAd.showAd(PlayVideo.this);
		    	File f1 = new File(path);
			      Uri requestFile3= FileProvider.getUriForFile(getApplicationContext(), getPackageName().toString() +".myfileprovider", f1);
			       Intent shareIntent1=new Intent(Intent.ACTION_SEND);
			       shareIntent1.setType("video/*");
			       shareIntent1.putExtra(Intent.EXTRA_STREAM,requestFile3);
			       shareIntent1.setPackage("com.instagram.android");
			              startActivity(shareIntent1);break;
		    // Takes the same steps as the cases above, but shows no ad first.
		    case R.id.twitter:
		    	File f2 = new File(path);
			      Uri requestFile6= FileProvider.getUriForFile(getApplicationContext(), getPackageName().toString() +".myfileprovider", f2);
			       Intent shareIntent2=new Intent(Intent.ACTION_SEND);
			       shareIntent2.setType("video/*");
			       shareIntent2.putExtra(Intent.EXTRA_STREAM,requestFile6);
			       shareIntent2.setPackage("com.twitter.android");
			              startActivity(shareIntent2);break;
		    }
		}
}
