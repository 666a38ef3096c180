/*
 * Converts between screen pixels, density-independent pixels, a 320-unit canonical scale and a
 * 512-unit texture scale, and moves bitmaps through intents as JPEG bytes. Most conversions read
 * the system display metrics on every call, while deviceDp computes the screen size in dp once and
 * caches it in a static field that pxToDip, cdipToPx and cdipToDp all read. putBitmapImageExtra
 * and getBitmapImageExtra share one extra key and must be used as a pair.
 */
package com.bralaro.wychwood.unleashed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;

/**
 * Pixel, dp and texture conversion helpers, plus bitmap helpers for intents and scaling.
 */
@SuppressLint("NewApi")
public class Utils {

	/**
	 * Cache filled on the first deviceDp call and never refreshed, so it keeps the metrics seen at
	 * that moment.
	 */
	private static Point dp = null;

	/**
	 * Compresses to JPEG at quality 75 and then recycles the bitmap, so the caller must not draw
	 * or read it afterwards.
	 */
	public static void putBitmapImageExtra(Bitmap bitmap, Intent intent) {
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		bitmap.recycle();
		
		intent.putExtra("com.bralaro.wychwood.unleashed.BitmapImage", stream.toByteArray());
	}

	public static Bitmap getBitmapImageExtra( Intent intent) {
		
		// Turning off inScaled keeps the decoded bitmap at the stored pixel size instead of
		// rescaling it for screen density; the intent must carry the extra written by
		// putBitmapImageExtra.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		byte[] byteArray = intent.getByteArrayExtra("com.bralaro.wychwood.unleashed.BitmapImage");
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options) ;
	}

	/**
	 * Multiplies by the pixels-per-dp ratio of each axis: with a 1080 px width and density 2.625,
	 * deviceDp().x is 411, the ratio is about 2.628, and 10 becomes 27.
	 */
	public static Point pxToDip(float pixel) {

		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();


		Point point = new Point();

		// The ratio is taken in float, so a density such as 2.625 is not truncated to 2.
		point.x = (int) (((float) metrics.widthPixels / deviceDp().x * pixel) + 0.5f);
		point.y = (int) (((float) metrics.heightPixels / deviceDp().y * pixel) + 0.5f);

		return point;
	}
	
	
	/** canonical dp is based on a 320x320 screen size */
	public static Point cdipToPx (float dip) {
		Point point = new Point();
		
		// x is dip times width/320, so 160 on a 1080 px wide screen gives 540; deviceCdipX works
		// out to the screen width in pixels.
		float fatorRatio = 320f / getScreenPixelSize().x;
		int deviceCdipX = (int) (320 / fatorRatio + 0.5f);
		
		point.x = (int) (dip / fatorRatio + 0.5f) ;	
		
		fatorRatio = 320f / getScreenPixelSize().y;
		
		float dipHeightOnDevice = dip / fatorRatio;
		// The y value is scaled by the pixel width rather than the height.
		dipHeightOnDevice = (dipHeightOnDevice / deviceDp().y) * deviceCdipX + 0.5f;
		
		point.y = (int) (dipHeightOnDevice);
		
		Log.v("Unleashed", "Setting cdipToPx x:"+point.x + " andY:"+point.y);
		
		return  point;
	}
	
	/** canonical dp is based on a 320x320 screen size */
public static Point cdipToDp (float dip) {
		
		Point point = new Point();
		// Same steps as cdipToPx but in dp; y reduces to dip times dpWidth/320 as well, so with
		// 360 dp of width, 160 gives 180 on both axes.
		float fatorRatio = 320f / deviceDp().x;
		int deviceCdipX = (int) (320 / fatorRatio + 0.5f);
		
		point.x = (int) (dip / fatorRatio + 0.5f) ;	
		
		fatorRatio = 320f / deviceDp().y;
		
		float dipHeightOnDevice = dip / fatorRatio;
		dipHeightOnDevice = (dipHeightOnDevice / deviceDp().y) * deviceCdipX + 0.5f;
		
		point.y = (int) (dipHeightOnDevice);
		
		Log.v("Unleashed", "Setting cdip x:"+point.x + " andY:"+point.y);
		
		return  point;
	}
	

	

	public static Point dpToPx(float pixel) {

		Point point = new Point();

		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		float dpSize = 320f;
		// Maps 320 units onto the full pixel width and height: 160 on a 1080x1920 screen gives
		// (540, 960).
		float fatorRatio = dpSize/metrics.widthPixels;
		
		point.x = (int) (pixel / fatorRatio + 0.5f);
		
		fatorRatio = dpSize/metrics.heightPixels;
		
		point.y = (int) (pixel / fatorRatio + 0.5f);

		return point;
	}
	
	/**
	 * Scales a screen pixel value to a 512x512px texture.
	 */
	public static Point realPxToTexturePx(float pixel) {

		Point point = new Point();

		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();
		
		// Width 1080 gives a factor of about 0.474, so 540 px becomes 256.
		float fatorRatio = 512f/metrics.widthPixels;
		
		point.x = (int) (pixel * fatorRatio + 0.5f);
		
		fatorRatio = 512f/metrics.heightPixels;
		
		point.y = (int) (pixel * fatorRatio + 0.5f);
		
		return point;
	}

	public static Point getScreenPixelSize() {

		Point point = new Point();

		Resources r = Resources.getSystem();
		DisplayMetrics metrics = r.getDisplayMetrics();

		point.x = metrics.widthPixels;
		point.y = metrics.heightPixels;

		return point;
	}

	public static Point deviceDp() {
		if (dp == null ) {
			dp = new Point();

			Resources r = Resources.getSystem();
			DisplayMetrics metrics = r.getDisplayMetrics();

			dp.x = (int) (metrics.widthPixels / metrics.density);
			dp.y = (int) (metrics.heightPixels / metrics.density);
		} 

		return dp;
	}


	public static Point screenPointSize(Display display) {
		Point point = new Point();

		try {
			display.getSize(point);
		} catch (NoSuchMethodError ome){
			// Older platforms lack Display.getSize
			point.x = display.getWidth();
			point.y = display.getHeight();
		}

		return point;
	}

	public static Bitmap scaleToFill(Bitmap b, int width, int height)
	{
		float factorH = height / (float) b.getHeight();
		float factorW = width / (float) b.getWidth();
		// The smaller factor wins, so the result fits inside width x height with its aspect kept:
		// a 200x100 bitmap into 100x100 becomes 100x50.
		float factorToUse = (factorH > factorW) ? factorW : factorH;
		return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factorToUse), (int) (b.getHeight() * factorToUse), true);
	}

}
