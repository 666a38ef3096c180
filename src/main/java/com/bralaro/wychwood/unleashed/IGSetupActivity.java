package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user pick or take a photo, then passes its file path to IGOrientateViewActivity in the
 * extra "selectedImagePath".
 */
public class IGSetupActivity extends Activity {
	private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private String selectedImagePath;
    private String dropboxPath;
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime rt = Runtime.getRuntime();
        // if RT memory is < 24mb, don't run out app. 
        if (rt.maxMemory() < 24000000) {
        	Log.v("Unleashed","Low memory");
        	// In this branch selectedImagePath stays null and the image layout is never shown.
        	setContentView(R.layout.low_memory);
        } else {
        	// Starts as an empty string, not null, or as the path saved before the activity was
        	// recreated. For a camera result, the path comes only from this field.
        	selectedImagePath = savedInstanceState == null ? "" : savedInstanceState.getString("selectedImagePath");
        	setContentView(R.layout.ig_select_image);
        }
	}
	/** Keeps the camera's destination path if the activity is killed while the camera runs. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedImagePath", selectedImagePath);
	}
	public void browseImage(View v) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		// From KitKat the GET_CONTENT intent is started directly; older versions wrap it in a
		// chooser titled "Select Picture". Both report back under SELECT_PICTURE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    startActivityForResult(intent, SELECT_PICTURE);
		} else {
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
		}
	}
	/**
	 * Creates the destination file and records its path before the camera runs, because
	 * onActivityResult finds the camera photo only through selectedImagePath.
	 */
	private File setUpPhotoFile() throws IOException {
		File f = createImageFile(); 
		selectedImagePath = f.getAbsolutePath();
		return f; 
	}
	public void takeImage(View v) {
		try {
			File f = setUpPhotoFile();
			selectedImagePath = f.getAbsolutePath();
			Log.v("Unleashed","Photopath is: " + selectedImagePath);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(takePictureIntent, TAKE_PICTURE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent().setClass(this, IGOrientateViewActivity.class);
			String imagePath = null; 
			// the selected image is now here ... we need to store it and pass it to the next activity
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
			    dropboxPath = selectedImageUri.getPath();
				selectedImagePath = getPath(selectedImageUri);
				// Fall back to the raw URI path when the media store has no file path for it.
				if (selectedImagePath != null) {
					imagePath = selectedImagePath;
					Log.v("Unleased","Selecting image from gallery " + selectedImagePath);
					
				} else {
					imagePath = dropboxPath; 
					Log.v("Unleased","Selecting image from other " + dropboxPath);
				}
			} 
			
		   	// A camera result reaches here with imagePath still null, so it takes the path stored
		   	// by takeImage.
		   	if (imagePath == null) {
		   		imagePath = selectedImagePath;
		   	}
		   	
			Log.v("Unleashed","image to use: " + imagePath);
			
			// Handle error with image selection. 
		   	if (imagePath == null) {
		   		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			    dialog.setTitle("Error selecting image");
			    dialog.setMessage("Sorry, there was a problem, please try another image.");
			    dialog.show();
		   	} else {
		   		intent.putExtra("selectedImagePath",imagePath);
		   		startActivity(intent);
		   		// On low-memory devices this activity is finished, so going back from the next
		   		// screen does not return here.
		   		if (TFRuntime.isLowMemory()){
		   			finish();
		   		}
		   	}
		}
	}
	/**
	 * Returns Pictures/Unleashed/temp on external storage. Returns null if storage is not mounted
	 * or the folder cannot be made. Each call deletes the files already in it, so only the newest
	 * temp image survives.
	 */
	public static File getTempAlbumDir() {
	    File storageDir = null;

	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        storageDir = new File(Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_PICTURES), "Unleashed/temp");
	        if (storageDir != null) {
	            // mkdirs returns false when the folder already exists, so exists() decides whether
	            // this is a real failure.
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    Log.d("Unleashed", "failed to create directory");
	                    return null;
	                }
	            }
	            // Clear out previously stored temporary images
	            if (storageDir.isDirectory()) {
	                String[] children = storageDir.list();
	                for (int i = 0; i < children.length; i++) {
	                    // Only files are removed here; a non-empty subfolder fails to delete and
	                    // is left in place.
	                    new File(storageDir, children[i]).delete();
	                }
	            }
	        }
	    } else {
	        Log.v("Unleashed", "External storage is not mounted READ/WRITE.");
	    }
	    return storageDir;
	}
	/**
	 * Same as getTempAlbumDir but for Pictures/Unleashed, and it is never emptied.
	 */
	public static File getAlbumDir() {
	    File storageDir = null;

	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

	        storageDir = new File(Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_PICTURES), "Unleashed");

	        if (storageDir != null) {
	            if (! storageDir.mkdirs()) {
	                if (! storageDir.exists()){
	                    Log.d("Unleashed", "failed to create directory");
	                    return null;
	                }
	            }
	        }
	    } else {
	        Log.v("Unleashed", "External storage is not mounted READ/WRITE.");
	    }
	    return storageDir;
	}
	/**
	 * The name is IMG_yyyyMMdd_HHmmss_, then a random part added by createTempFile, then .jpg.
	 * Calling this empties the temp folder first.
	 */
	public static File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
	    File albumF = getTempAlbumDir();
	    File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	    Log.e("File",imageF.getAbsolutePath());
	    return imageF;
	}
	 /**
	  * Reads the DATA column of the first row the media store returns for the URI. Returns null
	  * when the query gives no cursor or the cursor has no DATA column.
	  */
	 public String getPath(Uri uri) {
	        String s = null;
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = managedQuery(uri, projection, null, null, null);

	        if (cursor != null) {
	            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            if (column_index >= 0) {
	                s = cursor.getString(column_index);
	            }
	        }
	        return s;
	}
	
}
