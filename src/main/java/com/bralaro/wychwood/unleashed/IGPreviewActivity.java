/*
 * Decodes the image file whose path comes in the "BitmapImage" string extra, draws it under a
 * frame drawable on a new bitmap, and shows the result; generateSharePreview passes the same path
 * on to IGShareActivity.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class IGPreviewActivity extends Activity {

	private String bitmapPath = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        ImageView previewImage = (ImageView)findViewById(R.id.previewImageView);
        Log.v("Unleashed", "Running preview code");
        
        bitmapPath = getIntent().getStringExtra("BitmapImage");
        
        Bitmap pBitmap = BitmapFactory.decodeFile(bitmapPath);
        
        Bitmap frame = BitmapFactory.decodeResource(this.getResources(), R.drawable.preview_frame);
        // The frame is scaled to the photo's width and 1.3 times that width as its height, so a
        // 600-pixel-wide photo gives a 600 by 780 frame.
        frame = Utils.scaleToFill(frame, pBitmap.getWidth(), (int)(pBitmap.getWidth()*1.3));
        Bitmap finished = Bitmap.createBitmap(frame.getWidth(),(int)(pBitmap.getWidth()*1.3), Bitmap.Config.ARGB_8888);
        
        
		Canvas canvas = new Canvas(finished);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		// The photo is drawn first, shifted down, and the frame is then drawn over it, shifted up,
		// so the frame covers the photo's edges; swapping the two calls would hide the frame.
		canvas.drawBitmap(pBitmap,0,Utils.cdipToDp(65.0f).y,paint);

		canvas.drawBitmap(frame, 0, -Utils.cdipToDp(20.0f).y, paint);
		// Both sources are recycled after they are drawn, since finished keeps its own pixels.
		pBitmap.recycle();
		frame.recycle();
		
		previewImage.setImageBitmap(finished);
    }



	public void buttonVisitShop(View view) {
		  String sURL = "http://www.store.example/";
		  openWebURL(sURL);
	  }

	  /**
	  * Opens the URL in a browser
	  * @param inURL - URL of the website to display
	  */
	  public void openWebURL( String inURL) {
		  Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(inURL) );

		  startActivity( browse );

	  }
	
	public void generateSharePreview(View v){
		Intent i = new Intent(this, IGShareActivity.class);
		
		// Only the file path is passed on, not the composited bitmap.
		i.putExtra("BitmapImage", this.bitmapPath);
		startActivity(i);
		finish();
	}

}
