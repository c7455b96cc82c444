/*
 * Lists the files in the VideoConverter_mp3 folder under external storage. Tapping a row hands
 * that file to an external player, and long-pressing one deletes it after the user confirms in a
 * dialog. onCreate fills two lists from the folder listing: fileName holds bare names, used to
 * rebuild a file's path, and subfolder holds full paths and backs ImageAdapter. The adapter only
 * uses subfolder's size and labels rows by position, so both lists must stay at matching indexes.
 * Show_Alert_box removes the same index from each list and then refreshes the view.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MyAudio extends Activity {
	File imageDir, imageDir1;
	Bitmap crop_bitmap;
	File[] mediaFiles;
	File[] subFiles;
	String[] filecheck;
	String file_name, ptr;
	/**
	 * Bare file names, indexed like the list rows; clicks and deletes look up the row's name here
	 * and append it to the folder path.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	ImageAdapter adapter;
	ListView listView;
	Context mContext;
	ImageView back;
	String root;
	/**
	 * Full paths of the same files; the adapter counts its entries to size the list.
	 */
	ArrayList<String> subfolder = new ArrayList<String>();
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	MediaPlayer md;
	String name = null;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.gridView1);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root + "/VideoConverter_mp3");
		if (imageDir.length() == 0) {
			Toast.makeText(getApplicationContext(),
					"No Audio Store", 1000)
					.show();
		}
		// listFiles returns null when the folder is missing or is not a directory; the length
		// check below then throws, the catch absorbs it, and the adapter is built over an empty
		// list.
		mediaFiles = imageDir.listFiles();

		try {
			if (mediaFiles.length > 0) {
				for (File file : mediaFiles) {
					fileName.add(readFileName(file));
				}
				filecheck = imageDir.list();
				// Each pass lists the folder again and takes entry i, so subfolder[i] matches
				// fileName[i] only while both listings come back in the same order.
				for (int i = 0; i <= mediaFiles.length - 1; i++) {

					subFiles = imageDir.listFiles();
					subfolder.add(subFiles[i].toString());

				}

			}

			else {

				Toast.makeText(getBaseContext(),
						"No Audio Store", Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {
            e.printStackTrace();
		}

		adapter = new ImageAdapter(MyAudio.this, subfolder);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes fileName directly, e.g. tapping the third row (position 2)
				// opens the third name listed.
				String name = fileName.get(position);

				String file_dir = root + "/VideoConverter_mp3/" + name;

				// Let an external player open the selected audio file
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				File file = new File(file_dir);
				// A file URI with a wildcard audio type lets the system offer whichever installed
				// apps handle audio.
				intent.setDataAndType(Uri.fromFile(file), "audio/*");
		 
				startActivity(intent);
				

			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Show_Alert_box(view.getContext(), getResources().getString(R.string.deleted),
						position);
				// Returning true consumes the long press, so the item click listener does not also
				// open the file.
				return true;
			}
		});
	}

	/**
	 * Returns only the last path segment, e.g. "song.mp3" for a file inside VideoConverter_mp3.
	 */
	public String readFileName(File file) {

		return file.getName();

	}

	/**
	 * Builds a micro-sized thumbnail from a frame of the video; ThumbnailUtils returns null when
	 * it cannot read the file, and that null is passed on to the caller.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String videoPath) {

		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MICRO_KIND);

		return thumbnail;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shows a light-themed dialog with the given message: OK deletes the file behind row pos, and
	 * Cancel only dismisses. pos must still be that row's index when OK is pressed.
	 */
	@SuppressLint("NewApi")
	public void Show_Alert_box(Context context, String message,
			final int pos) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any exception here, such as an index past the end of fileName, is
						// swallowed, and the list is still refreshed below.
						try {
							String name = fileName.get(pos);

							String file_dir = root + "/VideoConverter_mp3/" + name;

							File file = new File(file_dir);
							if (file.exists()) {
								// Both lists are removed at the same index to keep them aligned,
								// once the file is gone.
								if (file.delete()) {
									fileName.remove(pos);
									subfolder.remove(pos);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"not exist", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {

						}
						// The adapter re-reads subfolder's size, so a deleted row disappears from
						// the list.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	/**
	 * Shows one row per entry in the subfolder list object it was given, so removals the activity
	 * makes appear after a refresh. Rows show a fixed play icon and a numbered label, never the
	 * path itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<String> imagesPathList1;
		Bitmap bitmap;
		BitmapFactory.Options options;

		public ImageAdapter(MyAudio mainActivity,
				ArrayList<String> second_folder) {
			imagesPathList1 = second_folder;
			// Sets the outer activity's mContext field rather than a field of the adapter.
			mContext = mainActivity;
			options = new BitmapFactory.Options();
			// BitmapFactory rounds inSampleSize down to a power of two, so 5 decodes at a quarter
			// of the width and height.
			options.inSampleSize = 5;

		}

		public int getCount() {

			return imagesPathList1.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			final View row;

			// A new row is inflated on every call; convertView is not reused.
			row = getLayoutInflater().inflate(R.layout.inflate, parent, false);
			ImageView imageView = (ImageView) row.findViewById(R.id.slide);
			TextView textview = (TextView) row.findViewById(R.id.textslide);
			// Labels are 1-based: position 0 shows "Audio 1".
			int p = position + 1;
			textview.setText("Audio " + p);
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.play));

			return row;
		}

	}
	/**
	 * Deletes a folder's contents depth-first and then the folder itself, since File.delete only
	 * removes a directory once it is empty. listFiles gives null for a plain file or an unreadable
	 * folder, in which case only folder.delete runs. The results of the delete calls are not
	 * checked.
	 */
	public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if(files!=null) {
            for(File f: files) {
                if(f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

}
