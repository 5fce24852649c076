/*
 * Base for counted cells: size holds the maximum and length the used units, both -1 until set.
 */
package com.melvolin;

public abstract class Cell {
	private static final String TAG = "Cell";
	protected int size = -1; // Maximum storage units

	protected void setSize(int size) {
		this.size = size;
	}

	protected int length = -1; // Data storage units used

	protected void setLength(int length) {
		this.length = length;
	}

	public String getTAG(){
		return TAG;
	}
}
