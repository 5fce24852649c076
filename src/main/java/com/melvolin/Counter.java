/*
 * Interface for elements measured in cells that can be turned into bytes and cloned.
 */
package com.melvolin;

public interface Counter extends Cloneable{
	/**
	 * Get space. Number of cells
	 * 
	 * @return Get space. number of cells
	 */
	public int getSize();

	/**
	 *Get the length, How many cells are included
	 * @return Cell length
	 */
	public int getLength();

	public byte[] toBytes();
	
	public Object clone();
}
