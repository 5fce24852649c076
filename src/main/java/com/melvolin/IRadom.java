/*
 * Declares one write of a byte range together with an int point.
 */
package com.melvolin;

public interface IRadom {
	public int write(byte[] bytes ,int offset,int length,int point);
}
