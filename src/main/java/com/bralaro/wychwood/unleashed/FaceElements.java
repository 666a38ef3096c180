/*
 * Holds eight points as public fields that callers read and set directly: a start and an end
 * position for the nose, chin, left ear and right ear.
 */
package com.bralaro.wychwood.unleashed;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceElements implements Parcelable 
{
	/**
	 * Each PointF made with no arguments starts at (0, 0).
	 */
	public PointF  noseEndPosition = new PointF();
	public PointF  noseStartPosition = new PointF();
	public PointF  chinEndPosition = new PointF();
	public PointF  chinStartPosition = new PointF();
	public PointF  leftEarEndPosition = new PointF();
	public PointF  leftEarStartPosition = new PointF();
	public PointF  rightEarEndPosition = new PointF();
	public PointF  rightEarStartPosition = new PointF();
	
	public FaceElements()
	{
	}
	
	@Override
	public int describeContents() 
	{
		// Zero means no special contents such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
	}
	
}
