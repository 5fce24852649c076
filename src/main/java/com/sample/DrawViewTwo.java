/*
 * Draws an int series as a polyline over a pair of axes, showing only the index window
 * leftIndex..rightIndex of the array given to setData. Touch events pass through NView.touch,
 * which leaves a zoom ratio in scaleDelta and a pan in transHorizon. selfModify then narrows or
 * widens the window with shrinkIndex, or slides it with transIndex, and redraws. onSizeChanged
 * derives the margins, point count, sampling step and scale from the view width and density, so
 * those values depend on the size and density known at that moment.
 */
package com.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class DrawViewTwo extends NView {

	private static final String TAG = "DrawViewTwo";
	protected int availPoints = 0;
	protected int countPages = 1;
	float deltay = 1.f;
	protected boolean auto = true;

	protected PointF points = new PointF();
	protected float stepx = 1;

	protected int[] data = null;

	protected int currentPoint = 0;
	protected int leftIndex = 0;
	protected int rightIndex = 0;
	/**
	 * Upper limit for rightIndex, set only through setAvaiLength; shrinkIndex and transIndex keep
	 * the window within 0..avaiLength.
	 */
	protected int avaiLength = 0;

	public DrawViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("", "create"); 
		setLinestroke(2 * 2.f);
		setLinecolor(0xff00ff00);
		paint.setColor(getLinecolor());
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getLinestroke());

		Log.e(TAG, countPages + "/" + availPoints + "/" + deltay + "/" + stepx
				+ "/" + data + "/" + getLength() + "/" + density + "/"
				+ outMetrics);
	}

	public int getAvaiLength() {
		return avaiLength;
	}

	public int getLength() {
		return rightIndex - leftIndex;
	}

	protected float upBound = -2147483648f, downBound = 2147483648f;

	/**
	 * Widens the bounds to include the value, then maps it linearly into 0..(height - starty) *
	 * shrinkY(); with bounds 0..300, height 500, density 1 (starty 32) and scale 1, a value of 150
	 * maps to 234.
	 */
	protected float getScreenPoint(float data) {

		if (data > upBound) {
			upBound = data;
		}

		if (data < downBound) {
			downBound = data;
		}

		return (data - downBound) / (upBound - downBound)
				* (viewSize.y - starty) * shrinkY();
	}

	protected float shrinkY() {
		return getScale();
	}


	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("", "ondraw");

		if (data == null || viewSize.x <= 0) {
			return;
		}

		try {
			int length = getLength();
			Log.d(TAG, "BASE2: " + leftIndex + "/" + rightIndex + "/"
					+ getLength());
			// Each segment spans stepx * scale pixels, and temHeight centers the curve vertically
			// when scale is below 1. An index past the array ends drawing in the catch, which
			// skips the later segments and the axes.
			for (int i = 0; i < length * 1.f / deltay - 1; i++) {
				float temHeight = (viewSize.y - starty) * (1.f - getScale())
						/ 2f;
				canvas.drawLine(startx + i * stepx * getScale(),
						viewSize.y - getScreenPoint(data[(int) (i * deltay +leftIndex)]) - temHeight,
						startx + (i + 1) * stepx * getScale(),
						viewSize.y
								- getScreenPoint(data[(int) ((i + 1) * deltay + leftIndex)])
								- temHeight, paint);
			}

			canvas.drawLine(startx, viewSize.y - starty, viewSize.x, viewSize.y
					- starty, paint);
			canvas.drawLine(startx, viewSize.y, startx, 0, paint);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	
	float startx = 0, starty = 0;
	float gapXY = 40;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("", "onSizeChanged");
		
		// adjust parameters
		upBound = 0;
		downBound = 300;
		stepx = density;
		startx = 20 * density;
		starty = 32 * density;
		gapXY = 48 * density;
		// With density 2 and width 1080, startx is 40, availPoints is 520 and deltay is 1040 /
		// 1080, about 0.96.
		availPoints = (int) ((viewSize.x - startx) * 1.f / density);
		deltay= availPoints * density / viewSize.x;
		setScale(availPoints * 1.f / (rightIndex - leftIndex));

		Log.e(TAG, countPages + "/" + availPoints + "/" + deltay + "/" + stepx
				+ "/" + data + "/" + getLength() + "/" + density + "/"
				+ viewSize.x);
	}

	public void resetIndex() {
		leftIndex = 0;
		rightIndex = 0;
	}

	@Override
	public void reset() {
		 Log.e(TAG, "reset "+scale+"/"+availPoints * 1.f / getLength()+"/"+getLength()); 
		 centerPoint.x = viewSize.x / 2.f;
		// Setting scaleDelta to length / availPoints makes shrinkIndex size the window to
		// availPoints indexes around the view center.
		scaleDelta = 1.f *  getLength() / availPoints;
		shrinkIndex();
		super.reset();
	}

	@Override
	public void touch(MotionEvent event) {
		super.touch(event);

		selfModify();
	}

	protected void selfModify() {
		Log.e(TAG, scaleDelta + "/" + availPoints + "/" + deltay + "/" + stepx
				+ "/" + transHorizon + "/" + getLength() + "/" + density + "/"
				+ viewSize.x);

		// A zoom takes priority; the pan runs only when scaleDelta is exactly 1, and it is divided
		// by scale to turn screen pixels into unscaled ones.
		if (scaleDelta != 1) {
			shrinkIndex();

			 setScale(availPoints * 1.f / (rightIndex - leftIndex));
		}

		if (scaleDelta == 1) {

			if (transHorizon != 0) { 
				transIndex(transHorizon / getScale());
			}
		}
		

		invalidate();
	}

	public void setAvaiLength(int avaiLength) {
		this.avaiLength = avaiLength;
	}

	public void setData(int[] data) {
		Log.e(TAG, "setData");
		this.data = data;
		leftIndex = 0;
		rightIndex = data.length;
		Log.e(TAG, countPages + "/" + availPoints + "/" + deltay + "/" + stepx
				+ "/" + data + "/" + getLength() + "/" + density + "/"
				+ viewSize.x);
	}

	public void shrinkIndex() {
		// hcount is the window width after the zoom; if it would pass avaiLength, scaleDelta grows
		// so the width fits exactly.
		int hcount = (int) ((rightIndex - leftIndex) / scaleDelta);
		if (hcount > avaiLength) {
			scaleDelta *= 1.f * hcount / avaiLength;
		}

		// middle is the data index under the pinch center, and the zoom keeps that index in place.
		float middle = centerPoint.x / viewSize.x * (rightIndex - leftIndex)
				+ leftIndex;
 
		hcount = (int) ((rightIndex - leftIndex) / scaleDelta);
		// For example, indexes 0..300 with the center at the middle give middle 150, and a
		// scaleDelta of 2 then gives 75..225.
		int tl = (int) (middle - (middle - leftIndex) / scaleDelta);
		int tr = (int) ((rightIndex - middle) / scaleDelta + middle);

		int ncount = tr - tl;
		if (hcount != ncount) {
			int mod = hcount % 2;
			tr += mod;
			tl -= (hcount - mod - ncount) / 2;
			tr += (hcount - mod - ncount) / 2;
		}

		// Slides the window left so it ends at avaiLength, then right so it starts at 0, keeping
		// its width at each step.
		if (tr > avaiLength) {
			int temp = avaiLength - tr;
			tr += temp;
			tl += temp;
		}

		if (tl < 0) {
			tr -= tl;
			tl -= tl;
		}

		rightIndex = tr;
		leftIndex = tl;
	}

	public void transIndex(float trans) {
		if (leftIndex > -1 && rightIndex < avaiLength + 1) {
			// A drag to the right moves the window to lower indexes. With density 2, a trans of 10
			// gives t = 5, so 0..100 becomes -5..95 and is then clamped back to 0..100.
			int t = (int) (trans / density);
			leftIndex -= t;
			rightIndex -= t;

			int deltar = avaiLength - rightIndex;
			int deltal = 0 - leftIndex;

			if (deltar < 0) {
				rightIndex += deltar;
				leftIndex += deltar;
			}

			if (deltal > 0) {
				rightIndex += deltal;
				leftIndex += deltal;
			}
		}
	}
}
