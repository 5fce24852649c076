/*
 * Byte buffer element that tracks a read offset and a write count inside the array held by Elment,
 * so the unread bytes run from offset up to count. read moves offset forward as bytes are
 * consumed, and write appends after count until the array is full. toBytes and write(OutputStream)
 * emit only the unread range.
 */
package com.melvolin;

import java.io.IOException;
import java.io.OutputStream;

public class ByteElment extends Elment {
	private static final String TAG = "ByteElment";
	private static final boolean D = false;
	private int offset = 0;
	private int count = 0;

	public ByteElment(){
		
	}
	public ByteElment(byte[] data) {
		super();
		setData(data);
	}

	public ByteElment clone() {
		return (ByteElment) super.clone();
	}

	public int getCount() {
		return count;
	}

	@Override
	public int getLength() {
		return getCount() - getOffset();
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	/**
	 * Copies at most getLength bytes. Returns -1 when len is 0, nothing is left or there is no
	 * array. Example: offset 4, count 10 and len 8 copy 6 bytes and leave offset at 10.
	 */
	public int read(byte[] buffer, int off, int len)
			throws IndexOutOfBoundsException, NullPointerException {
		int count;
		if (buffer == null) {
			throw new NullPointerException("Array is null, can not read in elemnts");
		}
		Util.checkBoundsofArray(buffer.length, off, len);
		if (len == 0 || getLength() == 0 || data == null) {
			return -1;
		} else {
			if (len > getLength()) {
				count = getLength();
			} else {
				count = len;
			}
			for (int i = 0; i < count; i++) {
				buffer[off + i] = data[offset + i];
			}
			setOffset(getOffset() + count);
		}
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setData(byte[] data) {
		super.setData(data);
		setOffset(0);
		setCount(getSize());
	}

	public void setData(byte[] data, int offset, int count) {
		// The old array is dropped first, so write stores a copy of just this range.
		setData(null);
		write(data, offset, count);
	}

	public void setEmpty() {
		// Moves count back to offset, so getLength becomes 0 and the unread bytes are dropped.
		setCount(getOffset());
	}

	public void setOffset(int offset) {
		// Clamps offset to getSize so it never passes the end of the data.
		if (offset > getSize()) {
			this.offset = getSize();
		} else {
			this.offset = offset;
		}
	}

	public byte[] toBytes() {
		byte[] data;
		// The whole array is returned only when offset is 0 and count equals the size; otherwise
		// the unread range is copied.
		if (getSize() == getLength()) {
			data = super.toBytes(); // 直接转换
		} else {
			data = new byte[getLength()];
			for (int i = 0; i < getLength(); i++) {
				data[i] = super.getData()[offset + i];
			}
		}
		return data;
	}

	public int write(byte[] buffer, int off, int len)
			throws IndexOutOfBoundsException, NullPointerException {
		int count;
		if (buffer == null) {
			throw new NullPointerException("Array is null, can not write in");
		}
		Util.checkBoundsofArray(buffer.length, off, len);
		// With no array yet, the range is copied into a new array of exactly len bytes.
		if (super.getData() == null) {
			byte[] newData = new byte[len];
			for (int i = 0; i < len; i++) {
				newData[i] = buffer[off + i];
			}
			setData(newData);
			return len;
		}
		// Only the free space after count is filled. Example: size 8, count 5 and len 5 write 3
		// bytes and return 3.
		if (len > getSize() - getCount()) {
			count = getSize() - getCount();
		} else {
			count = len;
		}
		setLength(getLength() + count);
		for (int i = 0; i < count; i++) {
			data[this.count + i] = buffer[off + i];
		}
		setCount(getCount() + count);
		return count;
	}

	public void write(OutputStream outputStream) throws IOException {
		if (super.getData() != null)
			outputStream.write(getData(), getOffset(), getLength());
	}

	public byte get(int index) {
		return getData()[getOffset() + index];
	}

	public void set(int index, byte data) {
		getData()[getOffset() + index] = data;
	}

}
