/*
 * Lists the entries of the Video_Editor folder on external storage, plays one on tap and deletes
 * one after a confirmed long press. onCreate reads the folder once into two parallel lists.
 * fileName holds bare names used to rebuild paths, and subfolder holds full paths that back the
 * ImageAdapter, so a row position indexes both. A tap starts PlayVideo with the rebuilt path and
 * value 2. A long press opens Show_Alert_box, which deletes the file and removes that index from
 * both lists before refreshing. The lists are filled only in onCreate, so files added elsewhere
 * appear only when onCreate runs again.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AllVideo extends Activity {
	MediaPlayer md;
	Bitmap crop_bitmap;
	File[] mediaFiles, subFiles;
	ImageAdapter adapter;
	ImageView back;
	ListView listView;
	String root, ptr;
	Context mContext;
	File imageDir, imageDir1;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String name = null;
	/**
	 * Bare names in listing order; index i must match row i of the adapter and the same index in
	 * subfolder.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	/**
	 * Full paths; this list object is the adapter's data set.
	 */
	ArrayList<String> subfolder = new ArrayList<String>();
	String[] filecheck;
	String file_name;

	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.gridView1);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root + "/Video_Editor");

		if (imageDir.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.firstly_create), 1000)
					.show();
		}
		// listFiles returns null when the folder is missing or is not a directory. The length
		// check below then throws inside the try, the exception is caught, and both lists stay
		// empty, so the list shows no rows.
		mediaFiles = imageDir.listFiles();

		try {
			if (mediaFiles.length > 0) {

				for (File file : mediaFiles) {

					fileName.add(readFileName(file));
				}
				filecheck = imageDir.list();

				// Adds one full path for each entry counted in mediaFiles, so subfolder ends with
				// the same count as fileName.
				for (int i = 0; i <= mediaFiles.length - 1; i++) {
					subFiles = imageDir.listFiles();
					subfolder.add(subFiles[i].toString());
				}

			} else {
				Toast.makeText(
						getBaseContext(),
						getResources().getString(R.string.firstly_create),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The adapter keeps this same list object, so removals made in the delete dialog show
		// after notifyDataSetChanged.
		adapter = new ImageAdapter(this, subfolder);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				// position comes from the adapter over subfolder. It also indexes fileName because
				// both lists were filled to the same count and are always trimmed together.
				String name = fileName.get(position);
				String file_dir = root + "/Video_Editor/" + name;
				Intent intent = new Intent(AllVideo.this, PlayVideo.class);
				intent.putExtra("file_dir", file_dir);
				// value 2 marks a launch from this list; ConvertorActivity sends 1 for a fresh
				// conversion.
				intent.putExtra("value", 2);
				startActivity(intent);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Show_Alert_box(arg1.getContext(),
						getResources().getString(R.string.deleted), position);

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}

	public String readFileName(File file) {

		return file.getName();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String path) {
		// Builds a MINI_KIND thumbnail from the video at path; ThumbnailUtils returns null when no
		// frame can be decoded.
		return ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public void onBackPressed() {
		super.onBackPressed();
		AllVideo.this.finish();
	}

	public class ImageAdapter extends BaseAdapter {
		LayoutInflater inflater;
		BitmapFactory.Options options;
		ArrayList<String> imagesPathList1;
		Bitmap bitmap;

		/**
		 * Stores the caller's list by reference and also sets the outer activity's mContext field.
		 */
		public ImageAdapter(AllVideo mainActivity, ArrayList<String> fileName) {
			super();
			imagesPathList1 = fileName;
			mContext = mainActivity;
			this.options = new BitmapFactory.Options();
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
			// A new row is inflated on every call instead of reusing convertView. Rows are
			// labelled by position, not by file name: position 0 shows "Video 1", so labels shift
			// after a deletion.
			final View vi = getLayoutInflater().inflate(R.layout.inflate,
					parent, false);
			ImageView imageView = (ImageView) vi.findViewById(R.id.slide);
			TextView textview = (TextView) vi.findViewById(R.id.textslide);
			int p = position + 1;
			textview.setText("Video" + " " + p);
			imageView.setImageResource(R.drawable.play);
			return vi;

		}
	}

	@SuppressLint("NewApi")
	public void Show_Alert_box(Context context, String message, final int pos) {

		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {

							// The file is deleted first; list entries are dropped only if it
							// existed and is gone, which keeps both lists aligned with the folder.
							String name = fileName.get(pos);
							String file_dir = root + "/Video_Editor/" + name;
							File file = new File(file_dir);
							if (file.exists()) {
								if (file.delete()) {
									fileName.remove(pos);
									subfolder.remove(pos);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"not exist", Toast.LENGTH_SHORT).show();

							}
						} catch (Exception e) {
						}
						// Runs whether or not the delete succeeded, so the view always redraws
						// from the current lists.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
					}

				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	/**
	 * Deletes depth-first, removing children before their folder because File.delete removes only
	 * empty directories. The results of the individual deletes are ignored.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) { // null when not a directory or on I/O error
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
}
