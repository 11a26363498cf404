/*
 * Lets the user pick a photo from the camera, the gallery or a bundled sample, then opens
 * ActiveFace_Activity on it. The sample path is built directly from the app's private "data"
 * directory. The camera and gallery paths are turned into a file path and an orientation by a
 * MediaStore query in onActivityResult. The static sample flag records which kind of source was
 * chosen last and can be read from other classes. When the face screen returns HOME, this screen
 * closes too.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;

public class SelectPicture_Activity extends Activity
{
	/**
	 * Static, so it is shared by every instance: the camera and album buttons set it to false and
	 * the sample button sets it to true.
	 */
	public static boolean sample;
	public static final String SAMPLE_PICTURE = "model1.jpg";
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);		
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.sel_picture);

        ImageButton btnCamera = (ImageButton) findViewById(R.id.ButtonCamera);        
        btnCamera.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{         	
		    	sample = false;
	        	Intent intent = new Intent();
	        	intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	        	// No output location is given, so the photo is found afterwards by querying
	        	// MediaStore.
	        	startActivityForResult(intent, Request_Code.CAMERA_CAPTURE);
			}
		});
        
        ImageButton btnAlbum = (ImageButton) findViewById(R.id.ButtonAlbum);        
        btnAlbum.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{ 
		    	sample = false;
	        	Intent intent = new Intent();
	        	intent.setAction(Intent.ACTION_GET_CONTENT);
	        	intent.setType("image/*");	        	
	        	startActivityForResult(intent, Request_Code.IMAGE_SELECT);  	
			}
		});
        
        ImageButton btnSample = (ImageButton) findViewById(R.id.ButtonSample);        
        btnSample.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{ 
		    	sample = true;
		    	File dir = getDir("data", Activity.MODE_PRIVATE);
		    	// Resolves to the sample file name inside the app's private "data" directory; no
		    	// orientation extra is sent for it.
		    	String strImageFile = dir.getAbsolutePath() + "/" + SAMPLE_PICTURE;
	        	Intent intent = new Intent(SelectPicture_Activity.this, ActiveFace_Activity.class);
	        	intent.putExtra(Extra_Name.PICTURE_FILE, strImageFile);	        	
	        	// Uses the HOME request code so the face screen's HOME result closes this screen
	        	// on this path too.
	        	startActivityForResult(intent, Request_Code.HOME);  	
			}
		});
        
        ImageButton btnBack = (ImageButton) findViewById(R.id.ButtonBack);        
        btnBack.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{ 
		    	finish();
			}
		});        	        
        
        ImageButton btnHome = (ImageButton) findViewById(R.id.ButtonHome);        
        btnHome.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
			{ 
		    	finish();
			}
		});        	        
        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled result skips every branch, including the HOME check.
		if (resultCode != RESULT_CANCELED) 
		{
			if (requestCode == Request_Code.CAMERA_CAPTURE) //Capturing image from camera 
			{			
				String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
				Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;			
				// Queries every external image sorted by _ID. The row with the highest _ID,
				// reached by moveToLast, is taken as the captured photo.
				Cursor cursor = managedQuery(u, proj, null, null, MediaStore.Images.Media._ID);
				if (cursor.getCount() == 0) 
				{
					Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
					return;			
				}
				int column_index_data, orientation_data;
				// Column indexes follow the order of proj: 0 is the file path and 1 is the
				// orientation.
				column_index_data = 0;
				orientation_data = 1;																		
				cursor.moveToLast();
				String strFile = cursor.getString(column_index_data);
				int orient = cursor.getInt(orientation_data);
				Intent intent = new Intent(this, ActiveFace_Activity.class);
	        	intent.putExtra(Extra_Name.PICTURE_FILE, strFile);
	        	intent.putExtra(Extra_Name.PICTURE_ORIENTATION, orient);
	        	startActivityForResult(intent, Request_Code.HOME);  	        	
				// Stops managing the cursor before closing it, so the activity does not later
				// requery or reuse a closed cursor.
				stopManagingCursor(cursor);
				cursor.close();	
			}					
			else if (requestCode == Request_Code.IMAGE_SELECT)//Selecting image from gallery
			{
				String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };				
				Uri selectedImage = data.getData();	
				Cursor cursor = managedQuery(selectedImage, proj, null, null, null);
				// Rejects a missing cursor, an empty result, or a row with no file path in the
				// DATA column.
				if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0)) 
				{
					Toast.makeText(getApplicationContext(), "Please Select another image", Toast.LENGTH_SHORT).show();
					return;				
				}			
				int column_index_data, orientation_data;
				column_index_data = 0;
				orientation_data = 1;	
				String strFile = cursor.getString(column_index_data);
				int orient = cursor.getInt(orientation_data);
				Intent intent = new Intent(this, ActiveFace_Activity.class);
	        	intent.putExtra(Extra_Name.PICTURE_FILE, strFile);
	        	intent.putExtra(Extra_Name.PICTURE_ORIENTATION, orient);
	        	startActivityForResult(intent, Request_Code.HOME);
				stopManagingCursor(cursor);
				cursor.close();					
			}
			else if (requestCode == Request_Code.HOME && resultCode == Result_Code.HOME)
			{
				finish();
				return;				
			}
		}	
	}		

}
