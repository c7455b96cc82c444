package com.Gallaren.GallarenVideoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Trimonly's range control: a strip of the video's frames under two handles. Each handle stands at
 * a fraction of the video's length, from 0 to 1, and the left one never passes the right one.
 */
public class VideoTimelineView extends View {

	public interface VideoTimelineViewDelegate {
		void onLeftProgressChanged(float progress);

		void onRightProgressChanged(float progress);
	}

	private static final int FRAMES = 8;
	private float leftProgress = 0, rightProgress = 1;
	private boolean leftPressed;
	private VideoTimelineViewDelegate delegate;
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final Paint paint = new Paint();
	private final RectF rect = new RectF();

	public VideoTimelineView(Context context) {
		super(context);
	}

	public VideoTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes FRAMES frames, one from the middle of each equal part of the video; a missing one is left out. */
	public void setVideoPath(String path) {
		frames.clear();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);
		// A missing duration counts as 0.
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		long duration = time == null ? 0 : Long.parseLong(time);
		for (int i = 0; i < FRAMES; i++) {
			// getFrameAtTime takes microseconds.
			Bitmap frame = retriever.getFrameAtTime(duration * 1000 * (2 * i + 1) / (2 * FRAMES));
			if (frame != null)
				frames.add(frame);
		}
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		invalidate();
	}

	public void setDelegate(VideoTimelineViewDelegate delegate) {
		this.delegate = delegate;
	}

	public float getLeftProgress() {
		return leftProgress;
	}

	public float getRightProgress() {
		return rightProgress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float progress = Math.max(0, Math.min(1, event.getX() / getWidth()));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The press takes the nearer handle; where both stand together, the one on its side.
			leftPressed = Math.abs(progress - leftProgress) < Math.abs(progress - rightProgress)
					|| progress < leftProgress;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (leftPressed) {
				leftProgress = Math.min(progress, rightProgress);
				if (delegate != null)
					delegate.onLeftProgressChanged(leftProgress);
			} else {
				rightProgress = Math.max(progress, leftProgress);
				if (delegate != null)
					delegate.onRightProgressChanged(rightProgress);
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth(), height = getHeight();
		// Each frame, scaled to the view's height, fills its own share of the width.
		for (int i = 0; i < frames.size(); i++) {
			Bitmap frame = frames.get(i);
			float x = width * i / frames.size();
			canvas.save();
			canvas.clipRect(x, 0, width * (i + 1) / frames.size(), height);
			rect.set(x, 0, x + frame.getWidth() * height / frame.getHeight(), height);
			canvas.drawBitmap(frame, null, rect, null);
			canvas.restore();
		}
		float left = leftProgress * width, right = rightProgress * width;
		float handle = 12 * getResources().getDisplayMetrics().density;
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, left, height, paint);
		canvas.drawRect(right, 0, width, height, paint);
		paint.setColor(0xFFFFC107);
		canvas.drawRect(left, 0, left + handle, height, paint);
		canvas.drawRect(right - handle, 0, right, height, paint);
	}
}
