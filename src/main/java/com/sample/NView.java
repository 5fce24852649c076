/*
 * Base view for touch-driven pan and zoom: onTouchEvent hands every event to each IDraw in
 * eventors and always returns true. touch() turns down and move events into a horizontal pan
 * (transHorizon), a zoom ratio (scaleDelta) and matching translate and scale steps on applyMatrix.
 * It keeps the last center and spread between calls. Subclasses read these fields after calling
 * super.touch, and they draw with the shared paint, density and viewSize, which onSizeChanged
 * fills.
 */
package com.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class NView extends View implements IDraw {

	protected static final boolean D = true;
	protected static final String TAG = "NView";

	/**
	 * Final and shared; setApplyMatrix copies the given matrix's values into it rather than
	 * replacing it.
	 */
	final protected Matrix applyMatrix = new Matrix();
	private PointF preDistance = new PointF();

	ArrayList<IDraw> eventors = new ArrayList<IDraw>();

	int linecolor = 0x3ff0f0f0;
	float linestroke = 1.f;

	float density = 1;
	float dp = DisplayMetrics.DENSITY_DEFAULT;

	PointF centerPoint = new PointF();

	DisplayMetrics outMetrics = null;
	Paint paint = new Paint();

	public NView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setApplyMatrix(new Matrix());
	}

	public NView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setApplyMatrix(new Matrix());
	}

	public NView(Context context) {
		super(context);
		setApplyMatrix(new Matrix());
	}

	public void doDraws(MotionEvent event) {
		Iterator<IDraw> it = eventors.iterator();
		while (it.hasNext()) {
			IDraw eventor = it.next();
			eventor.touch(event);
		}
	}

	protected String getTAG() {
		return TAG;
	}

	public Matrix getApplyMatrix() {
		return applyMatrix;
	}

	public ArrayList<IDraw> getEventors() {
		return eventors;
	}

	public int getLinecolor() {
		return linecolor;
	}

	public float getLinestroke() {
		return linestroke;
	}

	float scale = 1.f;

	public float getScale() {
		return scale;
	}

	float scaleDelta = 1.f;

	public float getScaleDelta() {
		return scaleDelta;
	}

	float transHorizon = 0.f;

	public float getTransHorizon() {
		return transHorizon;
	}

	public float[] getValues() {
		float[] values = new float[9];
		getApplyMatrix().getValues(values);
		return values;
	}

	/**
	 * Indexes 0 and 4 hold the x and y scale, so a matrix scaled by 2 in x and 0.5 in y gives a
	 * scale of 0.5.
	 */
	public void loadScale() {
		float[] values = new float[9];
		getApplyMatrix().getValues(values);
		float nsx = values[0];
		float nsy = values[4];
		setScale(Math.min(nsx, nsy));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Divides the stroke by the scale, so a stroke of 4 at scale 2 draws with width 2.
		paint.setStrokeWidth(getLinestroke() / getScale());
	}

	Point viewSize = new Point();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		viewSize.x = w;
		viewSize.y = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		doDraws(event);

		return true;
	}

	/**
	 * Returns the vertical offset that centers the matrix-mapped view, less the current y
	 * translation held at index 5; a height of 400 scaled by 0.5 with no translation gives 100.
	 */
	public float center() {

		RectF localRect = new RectF(0, 0, viewSize.x, viewSize.y);
		getApplyMatrix().mapRect(localRect);

		float offsety = (viewSize.y - localRect.bottom + localRect.top) / 2;

		offsety = offsety - getValues()[5];

		return offsety;
	}

	public void reset() {

		setScale(1.f);

		getApplyMatrix().reset();
		invalidate();
	}

	public void setApplyMatrix(Matrix applyMatrix) {
		this.applyMatrix.reset();
		this.applyMatrix.postConcat(applyMatrix);
	}

	public void setLinecolor(int linecolor) {
		this.linecolor = linecolor;
	}

	public void setLinestroke(float linestroke) {
		this.linestroke = linestroke;
	}

	public void setOutMetrics(DisplayMetrics outMetrics) {
		this.outMetrics = outMetrics;

		density = outMetrics.density;
		dp = outMetrics.densityDpi;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setScaleDelta(float scaleDelta) {
		this.scaleDelta = scaleDelta;
	}

	public void setTransHorizon(float transHorizon) {
		this.transHorizon = transHorizon;
	}

	/**
	 * Pointer count of the last move; when it changes, that move only re-bases the center and
	 * spread, so adding or lifting a finger causes no jump.
	 */
	int pointerCount = 1;

	/**
	 * Callers such as DrawViewTwo read scaleDelta and transHorizon right after this returns.
	 */
	public void touch(MotionEvent event) {
		// Only a move of this event sets a zoom or a pan, so none is left from an earlier one.
		scaleDelta = 1.f;
		transHorizon = 0.f;
		// Pointer down and up events fall to default.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE: {
			if (pointerCount != event.getPointerCount()) {
				Distance.center(event, centerPoint);
				Distance.distance(event, centerPoint, preDistance);
				pointerCount = event.getPointerCount();
			} else {
				PointF newCenter = Distance.center(event);
				PointF newDistance = Distance.distance(event, newCenter);

				float gapx = 0;
				// A center shift within 2 * density pixels counts as no pan, so small jitter does
				// not move the matrix.
				if (Math.abs(newCenter.x - centerPoint.x) > 2 * density) {
					gapx = (newCenter.x - centerPoint.x);
				}

				getApplyMatrix().postTranslate(gapx, 0);
				// The spread must change by more than 4% to scale the matrix: from 100, a spread
				// of 103 is ignored, while 105 scales by 1.05 about the new center x.
				if (preDistance.x != 0 && newDistance.x != 0
						&& Math.abs(newDistance.x - preDistance.x) / preDistance.x > 0.04f) {
					getApplyMatrix().postScale(newDistance.x / preDistance.x,
							1, newCenter.x, 0);
				}
				if (preDistance.y != 0 && newDistance.y != 0
						&& Math.abs(newDistance.y - preDistance.y) / preDistance.y > 0.04f) {
					// Vertical scaling pivots on the view's vertical middle.
					getApplyMatrix().postScale(1,	newDistance.y/ preDistance.y,
							0, viewSize.y / 2);
				}

				// scaleDelta takes the smaller ratio even when the change is under the 4%
				// threshold; Distance gives equal x and y values, so the two ratios match.
				if (preDistance.y != 0 && newDistance.y != 0 && preDistance.x != 0
						&& newDistance.x != 0) {
					float xscale = newDistance.x / preDistance.x;
					float yscale = newDistance.y / preDistance.y;
					scaleDelta = Math.min(xscale, yscale);
				} else {
					scaleDelta = 1.f;
				}

				transHorizon = gapx;
				centerPoint.x = newCenter.x;
				centerPoint.y = newCenter.y;
				preDistance.x = newDistance.x;
				preDistance.y = newDistance.y;
			}

		}
			break;
		// Records the starting center and spread so that the first move is measured from here.
		case MotionEvent.ACTION_DOWN: {
			Distance.center(event, centerPoint);
			Distance.distance(event, centerPoint, preDistance);
		}
			break;

		default:
			break;
		}
	}

	public PointF getCenterPoint() {
		return centerPoint;
	}

}
