/*
 * Copies the picture named by the intent's "BitmapImage" path into the album directory under the
 * same file name. From then on, that copy is the file shown and the file the share button sends.
 * shareImage relies on onCreate having already settled sharedFile.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the finished picture and keeps a copy of it in the album, which, unlike the temp album,
 * is never emptied. Share sends that copy.
 */
public class IGShareActivity extends Activity {

	/**
	 * Set once in onCreate and read by shareImage; it stays null until onCreate has run.
	 */
	private File sharedFile = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ig_share);

        // "BitmapImage" holds the path of the picture in the temp album.
        sharedFile = new File(getIntent().getStringExtra("BitmapImage"));
        File albumDir = IGSetupActivity.getAlbumDir();
        // With no album directory, or when the copy throws, sharedFile keeps pointing at the
        // temp-album file, so that file is the one shown and shared.
        if (albumDir != null) {
        	File kept = new File(albumDir, sharedFile.getName());
        	try {
        		copyFile(sharedFile, kept);
        		sharedFile = kept;
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        Log.v("Unleashed", "Sharing " + sharedFile.getAbsolutePath());

        ImageView shareImage = (ImageView)findViewById(R.id.shareImageView);
        shareImage.setImageBitmap(BitmapFactory.decodeFile(sharedFile.getAbsolutePath()));
    }

	public void shareImage(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
		startActivity(Intent.createChooser(share, "Share your goblin"));
	}

	/**
	 * Streams the bytes through an 8192-byte buffer and stops at the first read that returns
	 * nothing positive. An existing file at the target is overwritten. The nested finally blocks
	 * close the output before the input, and the input is closed even when opening the output
	 * throws.
	 */
	private static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
