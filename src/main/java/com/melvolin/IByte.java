package com.melvolin;

/**
 * <p>tra ve so nguyen la ket qua java vi no luon luon cho do lon nhat
 * cua thu cung bat ki thu gi khong bi giam vai tro bo nho chung hay neu lam hang mang hay thu gi can dung toi byte
 * tra ve byte cung vo nghia vi can ca bo thu ve si, ket qua cua phep tinh khong co gi
 * </p>
 * byte xuoi la binh thuong
 * | ---d---1|---d---2 |---d---3 |---d---4
 * <li />populater	d4 | d3 | d2 | d1
 * <li />34do				d4 | d3 | d2 | d1
 * <li />10do				0 | d3 | d2 | d1
 *
 */
public interface IByte {
	/**
	 * Builds an int from length bytes at offset. Direction picks the byte order shown above.
	 */
	public int toInt(byte[] bytes,int offset,int length,boolean direction);
}
