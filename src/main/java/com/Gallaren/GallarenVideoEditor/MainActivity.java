package com.Gallaren.GallarenVideoEditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

/**
 * The launcher: one button per tool. Convert, Trim, Video to image and Reverse first pick a video
 * from the gallery and hand its path on under the extra that the tool reads.
 */
public class MainActivity extends Activity implements OnClickListener {

	/** The screen's size in pixels; Trimonly makes its video square, width on a side. */
	public static int width, height;
	Class<?> tool;
	String extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		int[] buttons = { R.id.convert, R.id.trim, R.id.toimage, R.id.tomp3, R.id.reverse, R.id.myvideos,
				R.id.myaudio, R.id.myimages };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.convert:
			pick(ConvertorActivity.class, "pathVideo");
			break;
		case R.id.trim:
			pick(Trimonly.class, "pathVideo");
			break;
		case R.id.toimage:
			pick(ImageActivity.class, "pathvideo");
			break;
		case R.id.reverse:
			pick(ZReverseActivity.class, "pathvideo");
			break;
		case R.id.tomp3:
			startActivity(new Intent(this, VideotoAudio.class));
			break;
		case R.id.myvideos:
			startActivity(new Intent(this, AllVideo.class));
			break;
		case R.id.myaudio:
			startActivity(new Intent(this, MyAudio.class));
			break;
		case R.id.myimages:
			startActivity(new Intent(this, ImageDisplayActivity.class));
			break;
		}
	}

	/** Asks the gallery for a video; onActivityResult then opens tool with its path in extra. */
	private void pick(Class<?> tool, String extra) {
		this.tool = tool;
		this.extra = extra;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick starts nothing.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			// A pick the media store cannot answer opens nothing.
			if (cursor == null) {
				Toast.makeText(this, R.string.notfound, Toast.LENGTH_SHORT).show();
				return;
			}
			cursor.moveToFirst();
			String path = cursor.getString(0);
			cursor.close();
			startActivity(new Intent(this, tool).putExtra(extra, path));
		}
	}
}
