/*
 * Static helpers that reduce a multi-pointer MotionEvent to a center point and a spread around it,
 * which NView turns into pan and zoom amounts. Each helper comes in a form that allocates a new
 * PointF and a form that writes into one the caller passes.
 */
package com.sample;

import android.graphics.PointF;
import android.view.MotionEvent;

public class Distance {

	/**
	 * Returns the sign bit: 1 for negative x and 0 for zero or positive x, so sign(-5) is 1 and
	 * sign(7) is 0.
	 */
	public static final int sign(int x){
		return x >>> 31;
	}
	
	public static PointF center(MotionEvent event) {
		float rx = 0;
		float ry = 0;

		for (int i = 0; i < event.getPointerCount(); i++) {
			rx += event.getX(i);
			ry += event.getY(i);
		}

		return new PointF(rx / event.getPointerCount(), ry
				/ event.getPointerCount());
	}

	public static void center(MotionEvent event, PointF center) {
		float rx = 0;
		float ry = 0;

		for (int i = 0; i < event.getPointerCount(); i++) {
			rx += event.getX(i);
			ry += event.getY(i);
		}

		center.set(rx / event.getPointerCount(), ry / event.getPointerCount());
	}

	/**
	 * Both components of the returned point get the same value, rx divided by the pointer count.
	 */
	public static PointF distance(MotionEvent event, PointF center) {
		float x = 0;
		float y = 0;
		float rx = 0;

		for (int i = 0; i < event.getPointerCount(); i++) {
			x += (event.getX(i) - center.x) * (event.getX(i) - center.x);
			y += (event.getY(i) - center.y) * (event.getY(i) - center.y);
			rx += Math.sqrt(y + x);
		}

		return new PointF(rx / event.getPointerCount(), rx
				/ event.getPointerCount());
	}

	public static void distance(MotionEvent event, PointF center,
			PointF distance) {
		float x = 0;
		float y = 0;
		float rx = 0;

		for (int i = 0; i < event.getPointerCount(); i++) {
			x += (event.getX(i) - center.x) * (event.getX(i) - center.x);
			y += (event.getY(i) - center.y) * (event.getY(i) - center.y);
			rx += Math.sqrt(y + x);
		}

		distance.set(rx / event.getPointerCount(), rx
				/ event.getPointerCount());
	}

}
