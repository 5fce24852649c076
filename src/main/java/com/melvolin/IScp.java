/*
 * Declares parse over a Counter and getNewCRC from an int and IntElment.
 */
package com.melvolin;

public interface IScp {
	public void parse(Counter bytes);
	public int getNewCRC(int value,IntElment bytes);
}
