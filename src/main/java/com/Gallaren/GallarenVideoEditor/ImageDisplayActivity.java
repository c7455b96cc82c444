/*
 * Lists the files in the Video_to_Image folder on external storage, opens one on tap and deletes
 * one after confirmation on long press. onCreate fills two lists at matching positions: fileName
 * with bare names and subfolder with full paths. The adapter shows subfolder, the same list
 * object, so removals from it appear after notifyDataSetChanged. A tap registers the file with
 * MediaStore if needed and passes its path to ImageDisplay. Show_Alert_box removes the same
 * position from both lists once the file is deleted.
 */
package com.Gallaren.GallarenVideoEditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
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

public class ImageDisplayActivity extends Activity {

	ListView listView;
	SharedPreferences preferences;
	ImageView back;
	Context mContext;
	
	ImageAdapter adapter;
	 String root;
	 File imageDir ;
	 File imageDir1 ;
	  File[] mediaFiles ;
	 File[] subFiles ;
	/**
	 * Bare names, at the same positions as subfolder's full paths; taps and deletes index both
	 * lists by row position.
	 */
	ArrayList<String> fileName = new ArrayList<String>();

	SharedPreferences.Editor editor;
	 String []	filecheck ;
	  
	Bitmap crop_bitmap;
String ptr;
	String name = null;
	ArrayList<String> subfolder = new ArrayList<String>();
	String file_name;
	 MediaPlayer md;
    
	 @SuppressLint("ShowToast")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_image);

			back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.gridView1);
			back.setOnClickListener(new OnClickListener() {
	
				public void onClick(View v) {
					finish();
				}
			});

			
			root = Environment.getExternalStorageDirectory().toString();
			imageDir = new File(root + "/Video_to_Image");
			
			if (imageDir.length() == 0) {
				Toast.makeText(getApplicationContext(), "No Images Stored!",1000)
						.show();
				
			}
			 // listFiles returns null when the folder is missing; the exception from reading
			 // length is then caught below, leaving both lists empty.
			 mediaFiles = imageDir.listFiles(); 
			try {
				// A folder that exists but holds no files lands in the else branch and shows the
				// toast.
				if (mediaFiles.length > 0) {
					
					for (File forFiles : mediaFiles) {
						
						fileName.add(readFileName(forFiles));
					}
					
					filecheck =imageDir.list();

					// subFiles is listed again on each pass and read at index i, so positions line
					// up with mediaFiles only while the listing order stays the same between
					// calls.
					for (int i = 0; i <= mediaFiles.length - 1; i++) {

						 subFiles = imageDir.listFiles();
					
						subfolder.add(subFiles[i].toString());

					}

					
				} 
				else {
					Toast.makeText(getBaseContext(), "No Images Stored!", Toast.LENGTH_SHORT)
							.show();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
  
			// The adapter keeps this very list, not a copy, so later removals from subfolder show
			// up in the rows.
			adapter = new ImageAdapter(ImageDisplayActivity.this, subfolder);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					String name = fileName.get(position);
					// Rebuilt from the root and the folder name, giving the same path as the entry
					// at this position in subfolder.
					String file_dir = root+"/Video_to_Image/"+name;
					
		        File image1=new File(file_dir);
		        
		        String imagepath=image1.getAbsolutePath();
		        
		        // A tap inserts a MediaStore row for the file before opening it, unless it has one.
		        ContentValues image = new ContentValues();
		    	image.put(MediaStore.Images.Media.DATA,image1.getPath());
		    	image.put(MediaStore.Images.Media.DATE_TAKEN,image1.lastModified());
		    	
		    	// Matches on the exact path string in the DATA column; a null cursor is handled
		    	// like no match, and the cursor is closed either way.
		    	Cursor known = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[] { image1.getPath() }, null);
		    	if (known == null || !known.moveToFirst())
		    		ImageDisplayActivity.this.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,image);
		    	if (known != null)
		    		known.close();
		    	ImageDisplayActivity.this.getApplication().getContentResolver().
		    	notifyChange(Uri.parse("file://" + image1.getPath()), null);
		  Intent intent= new Intent(ImageDisplayActivity.this,ImageDisplay.class);
		  intent.putExtra("imagepath", imagepath);
		  startActivity(intent);
					
				}});
				
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View v,
						final int position, long id) {

				
				// Only the row position goes to the dialog; the file is looked up there when OK is
				// pressed.
				Show_Alert_box(v.getContext(),getResources().getString(R.string.deleted), position);

				
					return true;
				}

			});
	}

	 public String readFileName(File file) {

		    return file.getName();
		  }
	 public void onBackPressed() {

			super.onBackPressed();

			finish();

		}

	 @SuppressLint("NewApi")
		public void Show_Alert_box(Context context, String Message, final int pos) {
			final AlertDialog alertDialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.create();

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								
								 String name = fileName.get(pos);
								 String file_dir = root+"/Video_to_Image/"+name;
								 File file = new File(file_dir);

								// A missing file leaves both lists untouched, so its row stays and
								// pressing OK again repeats the toast.
								if (file.exists()) {

									// Both lists lose the entry at the same position to keep them
									// aligned with each other and with the rows, once the file is gone.
									if (file.delete()) {
										fileName.remove(pos);
										subfolder.remove(pos);
									}
							
								
								} else {
									Toast.makeText(getApplicationContext(), "not exist",
											Toast.LENGTH_SHORT).show();

								}

							}

							catch (Exception e) {

							}
							// Runs in every outcome, including a failed or throwing delete; the
							// lists change only after a successful delete.
							adapter.notifyDataSetChanged();
							listView.invalidateViews();

						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();

						}
					});
			alertDialog.setMessage(Message);
			alertDialog.show();
		}
	/**
	 * Deletes children first, recursing into subfolders, because File.delete removes a directory
	 * only when it is empty. Failed deletes are ignored.
	 */
	public static void deleteFolder(File folder) {
	    // listFiles gives null for a non-directory or unreadable folder, in which case only
	    // folder.delete is tried.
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
	    public class ImageAdapter extends BaseAdapter {
		   LayoutInflater inflater;
		
		   BitmapFactory.Options options;
		   Bitmap bitmap;
		   ArrayList<String> imagesPathList1;
			public ImageAdapter(ImageDisplayActivity mainActivity,
					ArrayList<String> fileName) {
				imagesPathList1 = fileName;
				// Also sets the activity's mContext field.
				mContext = mainActivity;
				options = new BitmapFactory.Options();
		    	  // The decoder rounds this down to a power of two, so each side is read at a
		    	  // quarter: a 4000×3000 image loads as 1000×750.
		    	  options.inSampleSize = 5; // decrease the dimensions
		      		}

			public int getCount() {
				return imagesPathList1.size();
			}

			/**
			 * Returns the position itself, not the path.
			 */
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			
			}
@SuppressLint("ViewHolder")
public View getView(final int position, View convertView, ViewGroup parent)
{
	// A new row is inflated on every call, and convertView is not reused.
	View row=getLayoutInflater().inflate(R.layout.inflate,parent,false);
	ImageView imageView=(ImageView) row.findViewById(R.id.slide);
	TextView textview=(TextView)row.findViewById(R.id.textslide);
	// Labels follow row order, so later rows renumber after a delete; row 0 always reads Image 1
	// whatever the file name.
	textview.setText("Image "+(position+1));
	// Decodes the full path held in subfolder at this position, sampled down by options.
	bitmap = BitmapFactory.decodeFile(imagesPathList1.get(position), options);
 	imageView.setImageBitmap(bitmap);
 	    	
	return row;
}

		}
}
