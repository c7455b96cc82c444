/*
 * Previews a video and lets the user cut out a time range with mp4parser. The clip plays on a
 * TextureView, and the player is built only once the surface exists (onSurfaceTextureAvailable →
 * initMediaPlayer → start). Moving the two handles of the timeline view pauses playback, seeks,
 * and stores the range ends in minValue and maxValue as milliseconds. The confirm button checks
 * that range and runs PostTrimAsynkTask. Its background step calls trimVideo to write
 * Video_Editor/Trim<millis>.mp4, and its UI steps close the shared fos/fc/file fields and open
 * PlayVideo on the new file. The flags mediaclick and pausecheck let the playback handlers
 * coordinate the 50 ms progress-polling loop.
 */
package com.Gallaren.GallarenVideoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Trimonly extends Activity implements TextureView.SurfaceTextureListener,View.OnClickListener
{
    TextureView mTextureView;
    MediaPlayer mMediaPlayer;
    int width,height;
    SeekBar progress;
    ImageView play;
    Handler seekHandler;
    Runnable seekRunnable;
    /**
     * Set when this code pauses the player; onResume picks its branch on it.
     */
    boolean pausecheck=false;
    File newDir;
    /**
     * Source video path, taken from the "pathVideo" intent extra.
     */
    String finalpath;
    /**
     * path1 receives the output path in doInBackground and is read by goBackAndReopenVideo.
     */
    String path1 = null,path2=null,path3=null,path4=null,urlsave;
    ProgressDialog mProgressDialog;
    VideoTimelineView videoTimelineView;
    /**
     * Range ends in milliseconds, each computed as a handle fraction times duration.
     */
    float maxValue,minValue,lastProgress;
    /**
     * Video length in milliseconds from the file's metadata, and the scale for every handle
     * fraction.
     */
    int duration,pro=50;
    TextView textleft,textright;
    ImageView back,correct;
    /**
     * While true and the player is playing, seekprogress keeps rescheduling itself.
     */
    boolean mediaclick=false;
    private String workingPath;
    /**
     * The mp4parser source, output stream and output channel outlive trimVideo so that the task
     * callbacks can close them.
     */
    private FileDataSourceImpl file = null;
    private FileOutputStream fos = null;
    private WritableByteChannel fc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimonly);
        finalpath=getIntent().getStringExtra("pathVideo");

        // Only width is used later, to size the preview as a width×width square.
        width=MainActivity.width;
        height=MainActivity.height;
        String f = Environment.getExternalStorageDirectory().toString();
        progress=(SeekBar)findViewById(R.id.progress);
        newDir = new File(f,"Video_Editor");
        if (!newDir.exists())
        {
            newDir.mkdirs();
        }
        mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        initViews();
        // Before any handle moves, the range covers the whole video.
        maxValue = lengthvideo(finalpath);
        seekHandler=new Handler();
        textleft = (TextView) findViewById(R.id.lefttext);
        textright = (TextView) findViewById(R.id.righttext);
        minValue=0;
        // If the duration metadata is missing this is 0, so every handle position maps to 0 ms.
        duration = lengthvideo(finalpath);
        back=(ImageView)findViewById(R.id.back);
        try {
            // The right label starts at the full length; 125000 ms shows as 00:02:05.
            textright.setText(convert(duration));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        correct=(ImageView)findViewById(R.id.correct);
        workingPath = Environment.getExternalStorageDirectory()+"/Video_Editor";
        // Resumes only a stopped player, then restarts the polling loop through seekprogress.
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mediaclick = true;
                    pausecheck = false;
                    play.setVisibility(View.GONE);
                    seekprogress();
                }
            }
        });
        videoTimelineView = (VideoTimelineView) findViewById(R.id.video_timeline_view);
        videoTimelineView.setVideoPath(finalpath);
        // The delegate's value is multiplied by duration, so it is used as a fraction of the
        // length: with duration 60000 and a value of 0.25, the player seeks to 15000 ms.
        videoTimelineView.setDelegate(new VideoTimelineView.VideoTimelineViewDelegate()
        {
            @Override
            public void onLeftProgressChanged(float progress)
            {
                if(mMediaPlayer != null)
                {
                	// Any exception from pausing or seeking is swallowed, so the bar, range value
                	// and label below still update.
                	try{
                  if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        pausecheck = true;
                        mediaclick = false;
                        play.setVisibility(View.VISIBLE);
                    }
                    mMediaPlayer.setOnSeekCompleteListener(null);
                    mMediaPlayer.seekTo((int) (duration * progress));
                	  } catch (Exception e) {
                	}
                    // Bar and range read the handle back from the view rather than using the
                    // callback argument.
                    Trimonly.this.progress.setProgress((int) (videoTimelineView.getLeftProgress() * duration));
                    minValue = (videoTimelineView.getLeftProgress() * duration);
                    try {
                        textleft.setText(convert((int) minValue));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onRightProgressChanged(float progress)
            {
                if(mMediaPlayer != null)
                {
                    try{
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            pausecheck = true;
                            mediaclick = false;
                            play.setVisibility(View.VISIBLE);                        }
                        mMediaPlayer.setOnSeekCompleteListener(null);
                        mMediaPlayer.seekTo((int) (duration * progress));
                    } catch (Exception e) {
                    }
                    Trimonly.this.progress.setProgress((int) (videoTimelineView.getRightProgress() * duration));
                    maxValue = (videoTimelineView.getRightProgress() * duration);
                    try {
                        textright.setText(convert((int) maxValue));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Stops playback and finishes; onDestroy then releases the player through recycle.
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.stop();
                }
                Trimonly.this.finish();
            }
        });
        correct.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reading both handles again here overrides the whole-video range that start()
                // set, even if no handle callback has fired.
                minValue=(videoTimelineView.getLeftProgress() * duration);
                maxValue = (videoTimelineView.getRightProgress() * duration);
                if(mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.pause();
                    pausecheck=true;
                    play.setVisibility(View.VISIBLE);
                    mediaclick=false;
                }
                Handler handler=new Handler();
                // The check runs 300 ms later on the main thread, after the pause above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is rejected only when it starts at 0 and ends at or past
                        // duration, meaning the whole video is selected; min 0 with max 60000 and
                        // duration 60000 is rejected, while min 0 with max 30000 goes to the
                        // length check.
                        if (!(minValue>0) && !(maxValue <duration)) {
                            Toast.makeText(Trimonly.this, "Bad Range Selected!", Toast.LENGTH_SHORT).show();
                        }
                        else if(maxValue-minValue>1000)
                        {
                            // doInBackground reads finalpath, minValue and maxValue from the
                            // activity fields.
                            new PostTrimAsynkTask(finalpath).execute("");
                        }
                        else
                            Toast.makeText(Trimonly.this, "Length of range selected is too small!", Toast.LENGTH_SHORT).show();
                    }
                },300);
            }
        });
        // Each run calls seekprogress again, which may post this runnable again, giving a 50 ms
        // polling loop.
        seekRunnable=new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };
    }
    private void initViews()
    {
        play=(ImageView)findViewById(R.id.play);
        mTextureView = (TextureView)findViewById(R.id.mTextureView);
        mTextureView.setSurfaceTextureListener(this);
    }
    /**
     * The bar's max is the player's duration (set in start), so the position in milliseconds goes
     * straight into the bar.
     */
    private void seekprogress()
    {
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
        {
            progress.setProgress(mMediaPlayer.getCurrentPosition());
        }
        // The loop ends on the first pass where playback has stopped or mediaclick has been
        // cleared.
        if(mediaclick && mMediaPlayer.isPlaying())
        {
            seekHandler.postDelayed(seekRunnable,50);
        }
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // If setup fails the error is only logged, and mMediaPlayer stays null or unprepared.
        try
        {
            initMediaPlayer(surface);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }
    @Override
    public void onClick(View v)
    {
    }
    /**
     * Releases the player and sets it to null so the null checks elsewhere skip it; the polling
     * callback is removed only when the player was playing.
     */
    public void recycle()
    {
        if(mMediaPlayer!=null)
        {
            if(mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
                mediaclick = false;
                seekHandler.removeCallbacks(seekRunnable);
            }
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
    }
    public void initMediaPlayer(SurfaceTexture surfaceTexture)
    {
        try
        {
            // The player is created only once the surface exists. Until then mMediaPlayer is null,
            // so the null checks in the other handlers skip their work. A new surface lets the
            // player of the last one go first.
            recycle();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(finalpath);
            // The synchronous prepare blocks the UI thread until the source is ready.
            mMediaPlayer.prepare();
            // Both arguments are the screen width from MainActivity, so the preview is square.
            updateTextureViewSize(width, width);
            mMediaPlayer.setSurface(new Surface(surfaceTexture));
            // Starts playback straight away and resets the range to the whole video.
            start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds fresh parameters each call, centred in the parent, with explicit sizes replacing
     * WRAP_CONTENT.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.END_OF);
        params.height=viewHeight;
        params.width=viewWidth;
        mTextureView.setLayoutParams(params);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing here sets pausecheck, so onResume knows to restart playback.
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
            pausecheck=true;
            mediaclick = false;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This branch restarts playback and sets mediaclick, but it does not call seekprogress.
        if(pausecheck)
        {
            if(mMediaPlayer!=null)
            {
                mMediaPlayer.start();
                mediaclick = true;
                pausecheck = false;
                play.setVisibility(View.GONE);
            }
        }
        else
        {
            // If the player does not exist yet, nothing happens here; start() handles the first
            // playback when the surface arrives.
            if(mMediaPlayer!=null)
            {
                if(!mMediaPlayer.isPlaying())
                    mMediaPlayer.start();
                mediaclick = true;
                seekprogress();
                play.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        recycle();
    }
    /**
     * Returns the duration metadata in milliseconds. If that metadata is missing, it returns 0.
     */
    public int lengthvideo(String path)
    {
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String time=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInmillisec = time == null ? 0 : Long.parseLong( time );
        // The cast keeps values up to Integer.MAX_VALUE ms, roughly 596 hours.
        return (int) timeInmillisec;
    }
    /**
     * startTime and endTime are in seconds; doInBackground divides the millisecond range by 1000.
     */
    private Void trimVideo(String path, String finalPath, double startTime, double endTime)
    {

        Movie movie=null;
        try {
            // If building the movie fails, the error is only logged and movie stays null.
            // getTracks then throws NullPointerException, and doInBackground's catch turns that
            // into a false result.
            file = new FileDataSourceImpl(path);
            MovieCreator creator = new MovieCreator();
            movie=creator.build(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Track> tracks = movie.getTracks();
        // The original track list is kept, and the movie is emptied so that cropped tracks can be
        // added back one at a time.
        movie.setTracks(new LinkedList<Track>());
        boolean timeCorrected = false;
        for (Track track : tracks)
        {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
            }
        }
        for (Track track : tracks)
        {
            // Both indexes start at -1, but the first sample begins at time 0 and neither bound is
            // negative here, so both are set on the first pass.
            long currentSample = 0;
            double currentTime = 0;
            long startSample1 = -1;
            long endSample1 = -1;
            // startSample1 ends as the last sample starting at or before startTime, and endSample1
            // as the last starting at or before endTime; the loop stops at the first sample past
            // endTime. With a timescale of 30000 and samples of 1001, startTime 1.0 gives 29,
            // because sample 30 begins at 1.001 s. endTime 2.0 gives 59, because sample 60 begins
            // at 2.002 s.
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                if (currentTime<=startTime) {
                    startSample1 = currentSample;
                    // current sample is still before the new starttime
                }
                if (currentTime<=endTime) {
                    // current sample is still before the new endtime
                    endSample1 = currentSample;
                } else {
                    // current sample is after the end of the cropped video
                    break;
                }
                // Durations are in timescale units, so dividing by the timescale keeps currentTime
                // in seconds.
                currentTime += (double) track.getSampleDurations()[i] / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            // Cuts fall on sample boundaries and are not moved to sync samples.
            movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
            // The container is rebuilt and written on every pass, so finalPath is overwritten each
            // time and the last pass leaves every track in the file. Each pass closes the stream
            // of the one before; onPostExecute closes the last one. A failed write reaches the
            // catch in doInBackground.
            Container out = new DefaultMp4Builder().build(movie);
            File dst = new File(finalPath);
            try {
                if (fos != null)
                    fos.close();
                fos = new FileOutputStream(dst);
                fc = fos.getChannel();
                try {
                    out.writeContainer(fc);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return null;
    }
    /**
     * Copies src into dst 1 KB at a time, replacing any earlier contents of dst.
     */
    public void copy(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    /**
     * Opens PlayVideo on the trimmed file and finishes this screen, so going back does not return
     * here.
     */
    private void goBackAndReopenVideo()
    {
        Intent intent=new Intent(this,PlayVideo.class);
        intent.putExtra("file_dir",path1.toString());
        intent.putExtra("value",1);
        startActivity(intent);
        finish();
    }
    private class PostTrimAsynkTask extends AsyncTask<String,Void,Boolean>
    {
        private String mPath;
        public PostTrimAsynkTask(String mPath) {
            this.mPath = mPath;
        }
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background step and shows a dialog that cannot be
            // dismissed.
            super.onPreExecute();
            mProgressDialog.setMessage("Trimming Video..");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
            try
            {
                // Closes a channel left open by an earlier trim. On the first run fc is still
                // null, and the resulting exception is ignored.
                if (fc.isOpen())
                {
                    fc.close();
                    fos.close();
                }
            }
            catch(Exception e)
            {
            }
        }
        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                // The name carries the current time in milliseconds, so repeated trims get
                // separate files.
                path1 = newDir.toString() + "/"+"Trim"+System.currentTimeMillis()+".mp4";
                // Float division turns milliseconds into seconds, so 2500 becomes 2.5.
                trimVideo(finalpath,path1,(minValue/1000),(maxValue/1000));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            try
            {
                // Reached only when the trim went through.
                return true;
            }
            catch (Exception e)
            {
                Log.e("Log error", e.toString());
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean result)
        {
            // Playback resumes whether or not the trim succeeded.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
            {
                mMediaPlayer.start();
                mediaclick = true;
                pausecheck = false;
                play.setVisibility(View.GONE);
            }
            try
            {
                // Closes the output from the last write pass and the mp4parser source; a failure
                // here is only logged.
                fc.close();
                fos.close();
                file.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            // Only a successful trim moves on to PlayVideo with path1.
            if (result) {
                Toast.makeText(Trimonly.this, "Trimmed Successfully!", Toast.LENGTH_LONG).show();
                goBackAndReopenVideo();
            }
            else
                Toast.makeText(Trimonly.this, "Error in trimming Video!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Resets the range to the whole video and sets the bar's max to the player's duration. It then
     * starts playback and the polling loop.
     */
    private void start()
    {
        play.setVisibility(View.GONE);
        progress.setMax(mMediaPlayer.getDuration());
        progress.setProgress(0);
        minValue=(0);
        maxValue=(lengthvideo(finalpath));
        mMediaPlayer.start();
        mediaclick = true;
        seekprogress();
        // On completion, the listener resets the bar and stops the polling loop; pressing play
        // starts it again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setMax(mp.getDuration());
                mediaclick = false;
                seekHandler.removeCallbacks(seekRunnable);
            }
        });
    }
    public String convert(int millis) throws ParseException
    {
        // Each unit is taken after removing the larger units; 3725000 ms gives 1 hour, 62 − 60 = 2
        // minutes and 3725 − 3720 = 5 seconds, shown as 01:02:05.
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }
    @Override
    public void onBackPressed()
    {
        // The superclass call finishes the activity first; the player is stopped afterwards, and
        // onDestroy releases it.
        super.onBackPressed();
        if(mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.stop();
            mediaclick = false;
        }
    }
}
