package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Lets the user move, scale and rotate the selected photo so that it lines up with the face position overlay.
 */
public class IGOrientateViewActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Matrix applied to the photo; every ACTION_MOVE rebuilds it from savedMatrix, the snapshot
	 * taken when a finger last went down or up.
	 */
	ImageView orientateView;
	Matrix transformationMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	
	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    
    PointF currentPoint1;
    PointF currentPoint2;
    PointF previousPoint1;
    PointF previousPoint2;
    PointF start = new PointF();
    PointF mid = new PointF();
    
    double currentAngle;
    double startAngle;
    double distance;
    /**
     * Starts at 1 rather than 0 so the scale division has a nonzero divisor until a second finger
     * sets a real distance.
     */
    double startDistance=1;
    float scale;
    float angle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ig_orientate_view);

	    orientateView=(ImageView)findViewById(R.id.orientateImageView);
	    
	    // MATRIX scale type is required for setImageMatrix to affect how the photo is drawn.
	    orientateView.setScaleType(ImageView.ScaleType.MATRIX);
	    Display display = getWindowManager().getDefaultDisplay();
	    Point p = new Point();
	    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) orientateView.getLayoutParams();
	    
	    // The layout sizes are passed through Utils.cdipToDp and written back: x is used for the
	    // width and y for the height.
	    p.x = Utils.cdipToDp(lp.width).x;
	    p.y = Utils.cdipToDp(lp.height).y;
	    lp.width = p.x;
	    lp.height = p.y;
	    
	    orientateView.setLayoutParams(lp);
		// Applies only when no image path is given; setScale below resets the whole matrix and
		// discards this translate.
		transformationMatrix.setTranslate(1f, 1f);		
		
		ImageView positionGuide = (ImageView)findViewById(R.id.facePositionOverlay);
		lp = (FrameLayout.LayoutParams)positionGuide.getLayoutParams();
		p.x = Utils.cdipToDp(lp.width).x;
	    p.y = Utils.cdipToDp(lp.height).y;
	    lp.width = p.x;
	    lp.height = p.y;
	    positionGuide.setLayoutParams(lp);
	
		
		if(this.getIntent().hasExtra("selectedImagePath")){
			
			String imagePath = this.getIntent().getStringExtra("selectedImagePath");
			
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// Decodes at half of each dimension, a quarter of the pixels. For example, a 3264x2448
			// file becomes 1632x1224. RGB_565 stores 2 bytes per pixel and has no alpha.
			ops.inSampleSize=2;
			ops.inPurgeable = true;
			ops.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// decodeFile returns null for an unreadable file, and getWidth below would then throw.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, ops);
			
			orientateView.setImageBitmap(bitmap);
			
			Runtime runtime = Runtime.getRuntime();
			Log.v("Unleashed", "Free memory: "+runtime.freeMemory());
			
			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics); 			
			
				
			int viewWidth = metrics.widthPixels *2;
			int viewHeight = metrics.widthPixels *2;
			
			// The smaller ratio is used for both axes so the aspect ratio is kept. For example, a
			// 1440x1440 target with a 1632x1224 image gives 0.882 and 1.176, and both become
			// 0.882.
			float scaleX = viewWidth / (float) imageWidth;
			float scaleY = viewHeight / (float) imageHeight;

			if (scaleX > scaleY)
				scaleX = scaleY;
			if (scaleY > scaleX)
				scaleY = scaleX;
			
				
			transformationMatrix.setScale(scaleX, scaleY);			
			// Integer division, applied in image space before the scale. With 1440 and 1632 it
			// gives 0, so there is no shift.
			transformationMatrix.preTranslate(viewWidth/imageWidth/2, -(viewWidth/imageWidth/2));
						
			
		}

		
		currentPoint1 = new PointF();
		currentPoint2 = new PointF();		
		previousPoint1 = new PointF();
		previousPoint2 = new PointF();
							
		orientateView.setImageMatrix(transformationMatrix);
		orientateView.setDrawingCacheEnabled(true);
		orientateView.setOnTouchListener(this);
		

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first pointer is tracked here; the second is read by index 1.
		currentPoint1.set(event.getX(), event.getY());
		
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		
			case MotionEvent.ACTION_DOWN: // We have put one finger down
			savedMatrix.set(transformationMatrix);
			previousPoint1.set(event.getX(), event.getY());			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN: // A second finger has been put down			
			previousPoint1.set(event.getX(), event.getY());
			// Index 1 is the second finger that just went down.
			previousPoint2.set(event.getX(1), event.getY(1));			
			currentPoint2.set(event.getX(1), event.getY(1));
			
			startDistance = calculateDistance(currentPoint1, currentPoint2);
			startAngle = calculateAngle(currentPoint1, currentPoint2);
			
			// The pivot stays fixed for the whole gesture, even as the fingers move.
			mid = midPoint(currentPoint1, currentPoint2);
			// Snapshots so the two-finger gesture continues from any one-finger drag.
			savedMatrix.set(transformationMatrix);
			break;
			
		case MotionEvent.ACTION_POINTER_UP: // A finger has been lifted, so continue from the current transformation			
			// Re-snapshots so the remaining finger continues from the current transform instead of
			// jumping back.
			savedMatrix.set(transformationMatrix);
			// The reference is the finger that stays down, not the one lifted.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			previousPoint1.set(event.getX(stays), event.getY(stays));			
			break;
		
			
		case MotionEvent.ACTION_MOVE: // One finger drags the image, two fingers scale and rotate it			
			// by setting the matrix to the savedMatrix we ensure that we are moving around the image rather than creating copies of itself.
			transformationMatrix.set(savedMatrix);
			
			switch(event.getPointerCount()){
			
			case 1:
				// The offset is measured from where the finger went down, because the matrix was
				// reset to the snapshot above.
				transformationMatrix.postTranslate((currentPoint1.x - previousPoint1.x), (currentPoint1.y - previousPoint1.y));
				break;
			
			case 2:
				// update second touch point
				currentPoint2.set(event.getX(1), event.getY(1));
				
				// calculate the angle between the new points and the original angle
				currentAngle = calculateAngle(currentPoint1, currentPoint2);				
				// Rotation is relative to the angle at the moment the second finger touched down.
				angle = (float) (currentAngle - startAngle);
				
				// calculate the scale
				distance = calculateDistance(currentPoint1, currentPoint2);				
				// Relative to the starting spread. For example, fingers moving from 100px to 150px
				// apart give 1.5.
				scale = (float) distance / (float) startDistance;
					
				// Scaling comes before rotation, and both use the same pivot.
				transformationMatrix.postScale(scale, scale, mid.x, mid.y);
				transformationMatrix.postRotate(angle, mid.x, mid.y);
				break;
			}
			
			orientateView.setImageMatrix(transformationMatrix);
			
			break;			
		}
				
		return true;
	}

	
	public void orientateDone(View v){						
		// The drawing cache holds the view as displayed: the transformed photo cropped to the view
		// bounds.
		orientateView.setDrawingCacheEnabled(true);
		Bitmap bitmap = orientateView.getDrawingCache();
		
		Intent i = new Intent(this, IGPositionActivity.class);
		
		final ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// JPEG at quality 75; IGPositionActivity reads these bytes under the same "BitmapImage"
		// key.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bs);
		i.putExtra("BitmapImage", bs.toByteArray());
		// Frees the cache through the view, so the view never draws a recycled bitmap.
		orientateView.destroyDrawingCache();
		
		startActivity(i);	
		finish();
	}
	
	public void getScreen(View v){
		orientateView.setDrawingCacheEnabled(true);
		Bitmap bitmap = orientateView.getDrawingCache();
		
		File f = new File("/sdcard/test.jpg"); 
		
		try { 
		   f.createNewFile(); 
		   //write the bytes in file 
		   FileOutputStream fo = new FileOutputStream(f); 
		   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo); 
		   // remember close de FileOutput 
		   fo.close(); 
		} 
		catch (Exception e) { 
		    e.printStackTrace();
		} 
	}	
	
	/**
	 * Returns degrees in (-180, 180]. Screen y grows downward, so an increasing angle turns
	 * clockwise on screen.
	 */
	private double calculateAngle(PointF p1, PointF p2){
		double deltaY = (p1.y - p2.y);
		double deltaX = (p1.x - p2.x);
		double result = Math.toDegrees(Math.atan2(deltaY, deltaX));
		
		return result;
	}
	
	private double calculateDistance(PointF p1, PointF p2){				
	    float x = p1.x - p2.x;
	    float y = p1.y - p2.y;
	    // FloatMath.sqrt works in float precision; the result is only widened to double.
	    double distance = FloatMath.sqrt(x * x + y * y);
	    return distance;
	}

	
	private PointF midPoint(PointF p1, PointF p2){
		float x = p1.x + p2.x;
		float y = p1.y + p2.y;
		return new PointF(x / 2, y / 2);		
	}
	
	public void showHelp(View v)
	  {
	    // Handler for the help view
	    Intent i = new Intent(IGOrientateViewActivity.this, IGHelpActivity.class);
	    startActivity(i);
	  }

	
}
