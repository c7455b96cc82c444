/*
 * Shows one saved image, whose path comes as the "imagepath" extra, and hands it to other apps.
 * checkapp decides, for each of three fixed app packages, whether it is installed. An installed
 * app's button gets its colored icon and this activity as click listener; otherwise the button
 * shows its alternative icon and gets no listener. Both onClick and the general share button turn
 * the path into a content URI through a FileProvider whose authority is the package name plus
 * ".myfileprovider", and send it with ACTION_SEND.
 */
package com.Gallaren.GallarenVideoEditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDisplay extends Activity implements OnClickListener {

	ImageView image;
	ImageView back;
	ImageButton facebook;
	ImageButton instagram;
	ImageButton share;
	ImageButton twitter;
	Intent intent;
	String path;
	Bitmap photo;
	 private   String fotoname;
	private File newDir;
	
	private FileOutputStream out;
	private File   file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagedisplay);
		
		  image=(ImageView)findViewById(R.id.image);
		  back=(ImageView)findViewById(R.id.back);
		  facebook=(ImageButton)findViewById(R.id.facebook);
		  instagram=(ImageButton)findViewById(R.id.instagram);
		  share=(ImageButton)findViewById(R.id.share);
		  twitter=(ImageButton)findViewById(R.id.twitter);
		  intent= getIntent();
		 path = intent.getStringExtra("imagepath");
		 
		  // decodeFile returns null when the path cannot be decoded, which leaves the view empty.
		  photo = BitmapFactory.decodeFile(path);
		  image.setImageBitmap(photo);
		 
		  back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		  // The else branch sets no listener, so an app that is not installed shows the
		  // alternative icon and ignores taps.
		  if(checkapp("com.facebook.katana"))
			  
			  
		  {
			  facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
			  facebook.setOnClickListener(this);
		  }
		  else
			
		  {
			  facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook1));
		  }
		  
		  
		  
		  
		  
		  if(checkapp("com.instagram.android"))
		  {
			  instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram));
			  instagram.setOnClickListener(this);
		  }
		  else
		  {
			  instagram.setImageDrawable(getResources().getDrawable(R.drawable.instagram1));
		  }
		  
		  
		  if(checkapp("com.twitter.android"))
		  {
			  twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter));
			  twitter.setOnClickListener(this);
		  }
		  else
		  {
			  twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter1));
		  }
			   
		  share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				
				
				Intent share;
				 share = new Intent(Intent.ACTION_SEND);
		         share.setType("image/*");
		        
		         
				File f = new File(path);
		        
		        
		        share.putExtra(Intent.EXTRA_SUBJECT, "Video");
		        // getUriForFile needs a provider declared for this authority; the read grant lets
		        // whichever app is chosen open the URI.
		        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName().toString() + ".myfileprovider", f); 
		            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            share.putExtra(Intent.EXTRA_STREAM,imageUri);

			        startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}
		  private void shareImage() {

		    
		    	String root = Environment.getExternalStorageDirectory().toString();
				newDir = new File(root + "/Video_to_Image");
				// mkdirs creates any missing parent folders as well.
				newDir.mkdirs();
			   fotoname = "Image.jpg";
				file = new File(newDir, fotoname);
				Uri imageUri = Uri.fromFile(file);

				try {
					out = new FileOutputStream(file);

					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.putExtra(Intent.EXTRA_STREAM, imageUri);
					startActivity(Intent.createChooser(share, "Shared"));
					out.flush();
					out.close();
				} catch (Exception e) {
				}
		    
		  
		  }
		  /**
		   * getApplicationInfo throws NameNotFoundException for a package that is not installed,
		   * which maps to false.
		   */
		  private boolean checkapp(String packagename)
		  {
			  PackageManager pm=this.getPackageManager();
			  boolean app_installed = false;
			  try
			  {
			   pm.getApplicationInfo(packagename, 0);
			   app_installed=true;

			  }
			  catch(PackageManager.NameNotFoundException e)
			  {
			   app_installed = false;
			  }
			  return app_installed;

			  }
		
		public void onClick(View v) {
			File f = null;
			Uri uri;
			Intent share1;
			// The three cases differ only in the target package; setPackage restricts the intent
			// to that app's activities instead of offering a chooser.
			switch (v.getId()) {
			case R.id.facebook:
				
				f = new File(path);
				uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName().toString() + ".myfileprovider", f);
				share1 = new Intent(Intent.ACTION_SEND);
		         share1.setType("image/*");
		          
		        share1.putExtra(Intent.EXTRA_STREAM,uri);
		        share1.setPackage("com.facebook.katana");
		        startActivity(share1);
	
				break;
				
			case R.id.instagram:
				
				 f = new File(path);
				uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName().toString() + ".myfileprovider", f);
				share1 = new Intent(Intent.ACTION_SEND);
		         share1.setType("image/*");
				
		   
		        
		        share1.putExtra(Intent.EXTRA_STREAM,uri);
		        share1.setPackage("com.instagram.android");
		        startActivity(share1);
				break;

			case R.id.twitter:
				
				 f = new File(path);
				uri = FileProvider.getUriForFile(getApplicationContext(),getPackageName().toString() + ".myfileprovider", f);
				share1 = new Intent(Intent.ACTION_SEND);
		         share1.setType("image/*");
				
		   
		        
		        share1.putExtra(Intent.EXTRA_STREAM,uri);
		        share1.setPackage("com.twitter.android");
		        startActivity(share1);
				break;
			default:
				break;
			}
			
		}
}
