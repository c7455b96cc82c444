/*
 * Plays the video whose path arrives as the "pathvideo" extra, keeps a seek bar and an
 * elapsed/total label in step with playback, and saves the frame at the current position as a
 * numbered image. onCreate wires every listener. The seek bar works in milliseconds: its range
 * comes from the duration read by lengthvideo, and onEverySecond polls the player's current
 * position while it plays. A screenshot tap sets the static time field before getVideoFrame reads
 * it. storeImage then writes the shared photo field to external storage, and the list of saved
 * images opens. The next file number lives in default shared preferences, so numbering continues
 * across launches.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

public class ImageActivity extends Activity {

	VideoView video;
	ImageView screenshot,back,play,stop,pause;
	SeekBar seekbar;
	TextView seektime;
	Chronometer timer;
	TextView timertext;
	private Runnable onEverySecond;
	Intent intent;
	ScheduledExecutorService worker;
	Uri selectedImage;
	String durationText;
	String countText;
	Bitmap photo;
	String path;
	String pathvideo;
	String root;
	String s;
	File newDir;
	String fotoname;
	/**
	 * Frame position in microseconds, as getFrameAtTime expects. The screenshot handler writes it
	 * right before getVideoFrame reads it, so that order has to hold.
	 */
	public static  long time;
	private FileOutputStream out;
	File file;
	int countUp;
	int maxValue;
	/**
	 * Number for the next saved file. It is loaded from and written back to the "hiddenvalue"
	 * preference, and starts at 1 when unset.
	 */
	int imageCounter=1;
	SharedPreferences pref;
	boolean sp=true;
	 long timeWhenStopped = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageactivity);
		
				  intent=getIntent();
				 pathvideo = intent.getStringExtra("pathvideo");
				  
				  pref = PreferenceManager.getDefaultSharedPreferences(ImageActivity.this);
					
				   
				  video=(VideoView)findViewById(R.id.video);
				  video.setVideoPath(pathvideo);
				  screenshot=(ImageView)findViewById(R.id.screenshot);
				  play=(ImageView)findViewById(R.id.play);
				  stop=(ImageView)findViewById(R.id.stop);
				  pause=(ImageView)findViewById(R.id.pause);
				  back=(ImageView)findViewById(R.id.back);
				  seekbar=(SeekBar)findViewById(R.id.seekbar);
				  timer=(Chronometer)findViewById(R.id.timer);
				  timertext=(TextView)findViewById(R.id.timertext);
				  // Seek bar range in milliseconds, the same unit as getCurrentPosition and
				  // seekTo; for a 2:05 clip it is 125000.
				  maxValue= lengthvideo(pathvideo);
				 imageCounter = pref.getInt("hiddenvalue", 1);
				  video.setOnPreparedListener(new OnPreparedListener() {
					
					
					public void onPrepared(MediaPlayer mp) {
						
						seekbar.setMax(maxValue);
					
						
						// Starts polling once the player is ready; this relies on onEverySecond
						// having been assigned by the time the callback runs.
						seekbar.postDelayed(onEverySecond, 10);
					}
				
				});
				  
				  // Copies the playback position into the seek bar and reposts itself every 100 ms
				  // only while the video plays. Polling therefore stops on pause or at the end,
				  // and the play handler has to post it again.
				  onEverySecond = new Runnable() {
						   public void run() {
						     if(seekbar != null) {
						      seekbar.setProgress(video.getCurrentPosition());
						     }
						  
						     if(video.isPlaying()) {
						      seekbar.postDelayed(onEverySecond, 100);
						     }
						    
						   }
						  };
				  
				  video.setOnCompletionListener(new OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						pause.setVisibility(View.GONE);
						play.setVisibility(View.VISIBLE);
						seekbar.setProgress(0);
						// After stopPlayback the view has no source, so the path is set again to
						// let the next play tap start from the beginning.
						video.stopPlayback();
					 	  video.setVideoPath(pathvideo);
					 	 timer.stop();
					 	 timeWhenStopped = 0;
						
					}
				});
				  
				  
				  
				  
				 stop.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
					
						 // Same stop-and-reload as the completion handler, but the seek bar is not
						 // cleared.
						 video.stopPlayback();
					 	  video.setVideoPath(pathvideo);
					 	 timer.stop();
					 	 timeWhenStopped = 0;
					 	 play.setVisibility(View.VISIBLE);
					 	pause.setVisibility(View.GONE);
					}
				});
				   
				  
				  pause.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							pause.setVisibility(View.GONE);
							play.setVisibility(View.VISIBLE);
							video.pause();
							sp=false;
							timer.stop();
							
						}
					});
				  
				  play.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							play.setVisibility(View.GONE);
							pause.setVisibility(View.VISIBLE);
							// The maximum and the polling are set again because pause or
							// completion ended the self-reposting loop.
							seekbar.setMax(maxValue);
							seekbar.postDelayed(onEverySecond, 10);
							video.start();
							timer.start();
							
						}
					});
				  
				  
				  screenshot.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						video.pause();
						// Chronometer base minus now is the negated elapsed time; 5 seconds in
						// gives -5000.
						timeWhenStopped = timer.getBase() - SystemClock.elapsedRealtime();
						timer.stop();
						// Milliseconds to microseconds: 2500 ms becomes 2500000.
						time=video.getCurrentPosition()*1000L;
						// photo has to be set before storeImage runs, because that method reads
						// the field rather than taking a parameter.
						photo=getVideoFrame(pathvideo);
						storeImage();
						startActivity(new Intent(ImageActivity.this,ImageDisplayActivity.class));
					}
				
				});
				  
				  seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					    
				   public void onStopTrackingTouch(SeekBar seekBar) {}
				  
				   public void onStartTrackingTouch(SeekBar seekBar) {}
				  
				   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				    // Only user drags seek. The poller's own setProgress calls arrive with
				    // fromUser false, and without this check they would seek the video to where it
				    // already is on every tick.
				    if(fromUser){
				     
				    	video.seekTo(progress);
				     }
				    }
				  });
								  
				  
				  
				  timer.setOnChronometerTickListener(new OnChronometerTickListener() {
					
					public void onChronometerTick(Chronometer c) {
							
							  
							  // Whole seconds by integer division: 65400 ms gives 65, shown as
							  // 1:05.
							  countUp=video.getCurrentPosition();
							countUp=Math.round(countUp/1000);
							
							// With maxValue 125000 this is 125, shown as 2:05, so the label reads
							// like 1:05 / 2:05.
							int duration=maxValue/1000;
							
							 
							long currentMinute = countUp;
							
							// both values are in seconds, shown as minutes:seconds
							if(countUp%60<=9)
							{
								countText = (currentMinute / 60) + ":0" + (currentMinute % 60);
							}
							else
							{
							countText = (currentMinute / 60) + ":" + (currentMinute % 60);
							}if((duration%60)<=9){
								 durationText = (duration / 60) + ":0" + (duration%60);
							}
							else
							{
							durationText = (duration / 60) + ":" + (duration%60);
							}
							timertext.setText(countText+" / "+durationText);
							}
				});
				  
				  back.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						finish();
					}
				});
				  
				 
	}
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public static Bitmap getVideoFrame(String videoPath) {
		    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		    mediaMetadataRetriever.setDataSource(videoPath);
		    // Reads the static time field, not a parameter, so the result is a frame near the last
		    // screenshot position. The retriever is released before the frame is returned.
		    Bitmap frame=mediaMetadataRetriever.getFrameAtTime(time);
		    try {
		        mediaMetadataRetriever.release();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
			return frame;
		}
		
		@SuppressLint({ "NewApi", "InlinedApi" }) 
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public int lengthvideo(String videostring)
		{	
			  MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		        retriever.setDataSource(videostring);
		        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		        try {
		            retriever.release();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        // The duration metadata is a millisecond string. If the key is absent, the
		        // length counts as 0.
		        long timeInmillisec = time == null ? 0 : Long.parseLong( time );
		        // Narrowed to int for the seek bar; an int holds up to 2147483647 ms, roughly 24.8
		        // days.
		        return (int) timeInmillisec;
		       
			
		}
		
		
		 /**
		  * Saves photo under Video_to_Image on external storage as Image<n>.jpg, where n is
		  * imageCounter.
		  */
		 public void storeImage() {
			 root = Environment.getExternalStorageDirectory().toString();
			newDir = new File(root + "/Video_to_Image");
			if (!newDir.exists()) {
				// mkdir creates only this last folder level beneath the storage root.
				newDir.mkdir();
			}
			
		  fotoname = "Image"+imageCounter+".jpg";
			 file = new File(newDir,fotoname);
			
			 s=file.getAbsolutePath();

			// The counter is advanced and committed before the write, so the next save gets a new
			// number even if this one fails.
			imageCounter++;
			SharedPreferences.Editor ed=pref.edit();
			ed.putInt("hiddenvalue",imageCounter);
			ed.commit();
			try {
				out = new FileOutputStream(file);

				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			

				Toast.makeText(getApplicationContext(), "Saved\n"+s, Toast.LENGTH_LONG).show();
				out.flush();
				out.close();
			} 
				catch (Exception e) {
					// Nothing or only part was written: the stream is closed, the file goes and
					// the user is told.
					try {
						out.close();
					} catch (Exception e1) {
					}
					file.delete();
					Toast.makeText(getApplicationContext(), "Not saved\n"+s, Toast.LENGTH_LONG).show();
				}

			
		}
		 /**
		  * Maps a 0 to 100 percentage to milliseconds on whole seconds. Progress 50 of 125000 ms
		  * gives 62.5, truncated to 62 seconds and returned as 62000.
		  */
		 public int progressToTimer(int progress, int totalDuration) {
				int currentDuration = 0;
				totalDuration = totalDuration / 1000;
				currentDuration = (int) ((((double)progress) / 100) * totalDuration);
				
				return currentDuration * 1000;
			}

			@Override
			protected void onResume() {
				super.onResume();
				
						// Runs after onCreate and on every return, such as coming back from the
						// saved-image list. Each time it restarts playback and the chronometer
						// with the pause button showing.
						play.setVisibility(View.GONE);
						pause.setVisibility(View.VISIBLE);
						video.start();
						timer.start();
						seekbar.setMax(maxValue);
						
					
				
			}	
}
