/*
 * Shows the JPEG passed in the "BitmapImage" byte extra and lets the user drag six marker images
 * (ears, brows, nose, chin) over it with one finger. onCreate first converts the frame size and
 * each marker's layout margins through Utils.cdipToDp and keeps the converted margins as start
 * offsets. Each one-finger move shifts the touched marker's margins by the finger's travel and
 * refreshes a magnifier image cut from the whole window's drawing cache. positionDone re-encodes
 * the photo and sends it, each marker's current left and top, and the start offsets to
 * IGGenerateActivity.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class IGPositionActivity extends Activity implements View.OnTouchListener{

	/**
	 * Decoded from the incoming extra in onCreate and compressed again in positionDone, so it must
	 * be set before positionDone runs.
	 */
	private Bitmap photoBitmap = null;
	private ImageView orientateView = null;
	private ImageView nose;
	private ImageView leftBrow;
	private ImageView rightBrow;
	private ImageView leftEar;
	private ImageView rightEar;
	private ImageView chin;
	
	// Variables to store the original positions of the elements
	private int leftEarStartOffsetX = 0;
	/**
	 * Each pair holds a marker's left and top margin after conversion in onCreate; the X values
	 * set to 0 here are overwritten there.
	 */
	private int leftEarStartOffsetY;
	private int leftBrowStartOffsetX = 0;
	private int leftBrowStartOffsetY;
	private int rightBrowStartOffsetX = 0;
	private int rightBrowStartOffsetY;
	private int noseStartOffsetX;
	private int noseStartOffsetY;
	private int chinStartOffsetX;
	private int chinStartOffsetY;
	private int rightEarStartOffsetX;
	private int rightEarStartOffsetY;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	/**
	 * loopCacheBitmap is the root view's drawing cache, and loopMutable is the 200 by 200 crop
	 * drawn into it through loopCanvas and shown by loop.
	 */
	private ImageView loop;
	private Bitmap loopCacheBitmap, loopMutable;
	private Canvas loopCanvas;
	
	PointF currentPoint1;
	PointF currentPoint2;
	PointF previousPoint1;
	PointF previousPoint2;
	
	private View rootView;

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ig_position_elements);
        
        Intent callingIntent = this.getIntent();

        // Reused for both sizes: cdipToDp returns a point, and only its x is used for the width
        // and only its y for the height.
        Point p = new Point();
        // The frame's width and height are converted the same way as the marker margins.
        FrameLayout facePositionFrame = (FrameLayout) findViewById(R.id.facePositionFrameLayout);        	    	    
	    FrameLayout.LayoutParams FLParams = (FrameLayout.LayoutParams)facePositionFrame.getLayoutParams();
	    p.x = Utils.cdipToDp(FLParams.width).x;
	    p.y = Utils.cdipToDp(FLParams.height).y;
	    FLParams.width = p.x;
	    FLParams.height = p.y;
	    facePositionFrame.setLayoutParams(FLParams);       
	    
	    // Each id must go through the helper only once, because it overwrites the margins with the
	    // converted values and a second call would convert those again.
	    int[] offsets = updateOffsetValuesToDipSize(R.id.leftEarImageView);
	    leftEarStartOffsetX = offsets[0];
	    leftEarStartOffsetY = offsets[1];
	    
	    offsets = updateOffsetValuesToDipSize(R.id.rightEarImageView);
	    rightEarStartOffsetX = offsets[0];
	    rightEarStartOffsetY = offsets[1];
	    
	    offsets = updateOffsetValuesToDipSize(R.id.leftBrowImageView);
	    leftBrowStartOffsetX = offsets[0];
	    leftBrowStartOffsetY = offsets[1];

	    offsets = updateOffsetValuesToDipSize(R.id.rightBrowImageView);
		rightBrowStartOffsetX = offsets[0];
		rightBrowStartOffsetY = offsets[1];

		offsets = updateOffsetValuesToDipSize(R.id.noseImageView);
		noseStartOffsetX = offsets[0];
		noseStartOffsetY = offsets[1];	    	
	        
	    
		offsets = updateOffsetValuesToDipSize(R.id.chinImageView);
		chinStartOffsetX = offsets[0];
	    chinStartOffsetY = offsets[1];
	    
	    BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
        // The extra is read twice, once for the data and once for its length, so it must be
        // present; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        photoBitmap = BitmapFactory.decodeByteArray(callingIntent.getByteArrayExtra("BitmapImage"), 0, callingIntent.getByteArrayExtra("BitmapImage").length, ops);
		orientateView=(ImageView)findViewById(R.id.orientateImageView);
        orientateView.setImageBitmap(photoBitmap);

        currentPoint1 = new PointF();
		previousPoint1 = new PointF();
		
		leftEar = (ImageView)findViewById(R.id.leftEarImageView);
		leftBrow = (ImageView)findViewById(R.id.leftBrowImageView);
		rightEar = (ImageView)findViewById(R.id.rightEarImageView);
		rightBrow = (ImageView)findViewById(R.id.rightBrowImageView);
		nose = (ImageView)findViewById(R.id.noseImageView);
		chin = (ImageView)findViewById(R.id.chinImageView);
		
		Log.v("Unleashed", "leftEarStartOffsetX:" + leftEarStartOffsetX);
		
		// Only the six markers get this listener, so the photo itself cannot be moved on this
		// screen.
		leftEar.setOnTouchListener(this);
		leftBrow.setOnTouchListener(this);
		rightBrow.setOnTouchListener(this);
		rightEar.setOnTouchListener(this);
		nose.setOnTouchListener(this);
		chin.setOnTouchListener(this);
		
		orientateView.setDrawingCacheEnabled(true);
		
		loop = (ImageView)findViewById(R.id.magnifyingLoopView);
	}

	public void positionDone(View v){
		Intent i = new Intent(this, IGGenerateActivity.class);
		
		final ByteArrayOutputStream bs = new ByteArrayOutputStream();
		photoBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bs);
		i.putExtra("BitmapImage", bs.toByteArray());
		
		// getLeft and getTop give each marker's position in its parent after layout, which follows
		// the margins changed while dragging.
		i.putExtra("leftEarOffsetX", leftEar.getLeft());
		i.putExtra("leftEarOffsetY", leftEar.getTop());
		
		i.putExtra("leftBrowOffsetX", leftBrow.getLeft());
		i.putExtra("leftBrowOffsetY", leftBrow.getTop());
		
		i.putExtra("rightBrowOffsetX", rightBrow.getLeft());
		i.putExtra("rightBrowOffsetY", rightBrow.getTop());
		
		i.putExtra("rightEarOffsetX", rightEar.getLeft());
		i.putExtra("rightEarOffsetY", rightEar.getTop());
		
		i.putExtra("chinOffsetX", chin.getLeft());
		i.putExtra("chinOffsetY", chin.getTop());
		
		i.putExtra("noseOffsetX", nose.getLeft());
		i.putExtra("noseOffsetY", nose.getTop());
		
		// Store start positions so we can reset them
		i.putExtra("leftBrowStartOffsetX", leftBrowStartOffsetX);
		i.putExtra("leftBrowStartOffsetY", leftBrowStartOffsetY);

		i.putExtra("rightBrowStartOffsetX", rightBrowStartOffsetX);
		i.putExtra("rightBrowStartOffsetY", rightBrowStartOffsetY);

		i.putExtra("leftEarStartOffsetX", leftEarStartOffsetX);
		i.putExtra("leftEarStartOffsetY", leftEarStartOffsetY);

		i.putExtra("rightEarStartOffsetX", rightEarStartOffsetX);
		i.putExtra("rightEarStartOffsetY", rightEarStartOffsetY);

		i.putExtra("noseStartOffsetX", noseStartOffsetX);
		i.putExtra("noseStartOffsetY", noseStartOffsetY);

		i.putExtra("chinStartOffsetX", chinStartOffsetX);
		i.putExtra("chinStartOffsetY", chinStartOffsetY);
		
		startActivity(i);
		
		// The activity finishes only when TFRuntime reports low memory; otherwise it stays on the
		// back stack.
		if (TFRuntime.isLowMemory()) {
			Log.e("Unleashed", "Removing position activity from stack");
			this.finish();
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are local to the touched marker, so their difference from the grab point is
		// how far the finger has moved relative to that marker.
		currentPoint1.set(event.getX(), event.getY());
		
		// Masking strips the pointer index bits, so the second-finger events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch(event.getAction() & MotionEvent.ACTION_MASK){
		
			case MotionEvent.ACTION_DOWN:
				// The loop is shown before the first refresh, and updateMagnifier itself hides it
				// during the capture.
				loop.setVisibility(View.VISIBLE);
				updateMagnifier(v);
				previousPoint1.set(event.getX(), event.getY());
				break;
				
			case MotionEvent.ACTION_UP:
				loop.setVisibility(View.INVISIBLE);
				break;
			
			case MotionEvent.ACTION_POINTER_DOWN: // A second finger has been put down			
				// Resetting the grab point on each pointer change stops the next one-finger move
				// from jumping by the distance between fingers.
				previousPoint1.set(event.getX(), event.getY());						
				break;
				
			case MotionEvent.ACTION_POINTER_UP: // A finger has been lifted
				previousPoint1.set(event.getX(), event.getY());			
				break;
				
				// Dragging finger across screen
			case MotionEvent.ACTION_MOVE:
				switch(event.getPointerCount()){
					case 1:						
						float distancex = (currentPoint1.x - previousPoint1.x);
						float distancey = (currentPoint1.y - previousPoint1.y);
						
						ImageView iv = (ImageView)v;
						
						// This zero-length animation has fillAfter set to false, so it leaves no
						// lasting offset; the lasting move comes from the margin change below.
						TranslateAnimation anim = new TranslateAnimation(distancex, distancex, distancey, distancey );
						anim.setFillAfter(false);
						anim.setDuration(0);
						iv.startAnimation(anim);
						
						FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams)iv.getLayoutParams();
						// The int cast drops the fraction of each step toward zero: with
						// leftMargin 120 and a finger at x 50.8 after a grab at 40, distancex is
						// 10.8 and the new margin is 130.
						olp.setMargins(olp.leftMargin+(int)distancex, olp.topMargin+ (int)distancey, 0, 0);
						iv.setLayoutParams(olp);
						
						updateMagnifier(v);
						
						break;
						default:
							break;
				}			
				break;
		}		
		
		return true;
	}
	
	private void updateMagnifier(View v){
		// We need to update the contents of the magnifier
		// that is bitmap where the current touch point is
		// We obtain this by taking a screen capture of the entire screen, scaling it down and clipping it

		// Obtain screen capture
		rootView = loop.getRootView();

		// The loop is hidden while the root's drawing cache is taken, so the capture does not
		// include the magnifier, and then shown again.
		loop.setVisibility(View.INVISIBLE);			
		rootView.setDrawingCacheEnabled(true);
		loopCacheBitmap = rootView.getDrawingCache();
		loop.setVisibility(View.VISIBLE);
		int width = 200;
		int height = 200;
		// A new 200 by 200 bitmap is made on each call, so the loop never shares pixels with the
		// cached capture.
		loopMutable = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		loopCanvas = new Canvas(loopMutable);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);		

		// clip out the same rectangle from the screen dump into backdrop rectangle
		int widthDiff = width - v.getWidth();
		int heightDiff = height - v.getHeight();
		// For a marker at left 150 and top 80 this cuts the window region from (50,180) to
		// (250,380); src and dst are both 200 by 200, so drawBitmap copies the pixels one to one.
		Rect src = new Rect(v.getLeft()-100,v.getTop()+100,v.getLeft()+100,v.getTop()+300);					

		RectF dst = new RectF(0,0,width,height);	
		// scale bitmap to size of magnifying glass 
		loopCanvas.drawBitmap(loopCacheBitmap, src, dst, paint);			

		loop.setImageBitmap(loopMutable);
		// Invalidating the root redraws the window with the new magnifier content.
		rootView.invalidate();
	}
	
	public void showHelp(View v)
	  {
	    // Handler for the help view
	    Intent i = new Intent(IGPositionActivity.this, IGHelpActivity.class);
	    startActivity(i);
	  }
	private int[] updateOffsetValuesToDipSize(int id){
		ImageView iv = (ImageView)findViewById(id);
	    FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams)iv.getLayoutParams();
	    
	    int[] offsets = new int[2];
	    	    
	    // The left margin takes the x of the converted point and the top margin takes its y, the
	    // same way the frame size is converted in onCreate.
	    olp.leftMargin = Utils.cdipToDp(olp.leftMargin).x;
		olp.topMargin = Utils.cdipToDp(olp.topMargin).y;	
	    
	    offsets[0] = olp.leftMargin;
		offsets[1] = olp.topMargin;					
		// The converted margins are applied to the view as well as returned, so the marker is
		// drawn at the same place that is recorded as its start offset.
		iv.setLayoutParams(olp);
		
		return offsets;		
	}
}
