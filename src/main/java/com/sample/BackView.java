package com.sample;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

public class BackView extends NView {

	private static final String TAG = "BackView";

	public BackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.i(TAG, "BackView");
		setLinestroke(8 * density);
		setLinecolor(0x3ff0f0f0);

		setBackgroundColor(0xf50f0f0f);

		paint.setColor(getLinecolor());
		paint.setAntiAlias(true);
		paint.setStrokeWidth(getLinestroke());
	}

	private float percent = 0;

	public float getPercent() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw background
		float dxy = viewSize.x / getPieces();
		// r is three fifths of the view height, halved, and h is two thirds of r. For a height of
		// 100, r is 30, h is 20 and cy is 50, which centers the circle vertically.
		float r = viewSize.y * 3.f / 5.f / 2;
		float h = 2 * r / 3.f;

		int color = 0x7ff00000;
		// Each pass fills from the left edge to dxy * i, so strips further left are painted over
		// more times. Only the alpha is divided, so every pass keeps the hue; the last pass uses
		// the color undivided.
		for (int i=1; i<getPieces() + 1; i++) {
			paint.setColor((int) ((color >>> 24) / (getPieces() - i + 1)) << 24 | (color & 0xffffff));
			canvas.drawRect(0, 0, dxy * i, viewSize.y, paint);
		}

		// draw path
		paint.setColor(0x7fffffff);
		float cx = viewSize.x * percent;
		float cy = h + r;
		canvas.drawLine(0, getLinestroke() / 2.f, cx, getLinestroke() / 2.f,
				paint);
		// Near either edge the circle is held at r from that edge so it stays whole. The vertical
		// line still follows cx.
		if (cx < r) {
			canvas.drawLine(cx - getLinestroke() / 2.f, 0, cx
					- getLinestroke() / 2.f, cy + getLinestroke() / 2.f, paint);
 
			canvas.drawLine(cx - getLinestroke(), cy, r, cy, paint);
			canvas.drawCircle(r, cy, r, paint);
		} else if (cx > viewSize.x - r) {
			canvas.drawLine(cx - getLinestroke() / 2.f, 0, cx
					- getLinestroke() / 2.f, cy + getLinestroke() / 2.f, paint);
			canvas.drawLine(viewSize.x - r, cy, cx, cy, paint);
			canvas.drawCircle(viewSize.x - r, cy, r, paint);
		} else {
			canvas.drawLine(cx - getLinestroke() / 2.f, 0, cx, cy, paint);
			canvas.drawCircle(cx, cy, r, paint);
		}
	}

	/**
	 * percent is a fraction of the view width, so 0.5 puts cx at the middle.
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}
	
	private float pieces = 6;

	public float getPieces() {
		return pieces;
	}

	/**
	 * onDraw reads this value, but nothing redraws here, so the change shows on the next redraw.
	 */
	public void setPieces(int pieces) {
		this.pieces = pieces;
	}

}
