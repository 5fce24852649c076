/*
 * Contract for receivers of touch events forwarded by NView, plus a reset.
 */
package com.sample;

import android.view.MotionEvent;

public interface IDraw {

	public void touch(MotionEvent event); 
	public void reset();
}
