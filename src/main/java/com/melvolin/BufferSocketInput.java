/*
 * Blocking input queue: producers push Counter elements into a Pool through addTask, and consumers
 * take them out through the read and peek methods, which poll every BLOCK_TIME milliseconds while
 * the pool is empty. The volatile block flag, cleared by quit and set again by reBlock, is what
 * lets waiting reads and adds give up. Reads are synchronized so only one consumer waits at a
 * time. addTask takes no lock, so producers can fill the pool while a reader sleeps holding the
 * monitor.
 */
package com.melvolin;

import android.util.Log;

public class BufferSocketInput implements Counter {
	private static final String TAG = "BufferSocketInput";
	private Pool<Counter> pool = null;
	private volatile boolean block = true;
	private long BLOCK_TIME = 300;

	public BufferSocketInput() {
		pool = new Pool<Counter>();
	}

	public void setBLOCK_TIME(long BLOCK_TIME) {
		this.BLOCK_TIME = BLOCK_TIME;
	}

	public void setCapacity(long leng) {
		pool.setCapacity(leng);
	}

	public void quit() {
		block = false;
	}

	public void reBlock() {
		block = true;
	}

	/**
	 * Copies the head element into buffer, so the head must be a ByteElment. If buffer is smaller
	 * than what is left, the element stays at the head with its offset moved on. Example: 10 bytes
	 * left and a 4-byte buffer give 4, 4 and then 2, and only the last call removes it.
	 */
	public synchronized int read(byte[] buffer) {
		Log.i(TAG, "read*" + block);
		ByteElment be;
		int length = -1;
		try {
			while (pool.isEmpty() && block) {
				Thread.sleep(BLOCK_TIME);
				Log.i(TAG, "read(bytes)*Block*buffer");
			}
			// After quit nothing is read and -1 is returned.
			if (block) {
				be = (ByteElment) pool.peek();
				if (be != null) {
					int len = be.getLength();
					length = be.read(buffer, 0, buffer.length);
					if (length == len) {
						pool.poll(); // 拷贝完毕
					}
				}

			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage());
			// Restores the interrupt flag so callers can see it; the method then goes on with
			// whatever the pool holds.
			Thread.currentThread().interrupt();
		}
		Log.d(TAG, "READED:" + "pool size=" + pool.size()
				+ "/available lenght=" + pool.getLength() + "/pool bytes="
				+ pool.getSize());
		return length;
	}

	public synchronized Counter peek() {
		try {
			while (pool.isEmpty() && block) {
				Thread.sleep(BLOCK_TIME);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage());
			Thread.currentThread().interrupt();
		}
		return pool.peek();
	}

	public synchronized Counter read() {
		try {
			while (pool.isEmpty() && block) {
				// With BLOCK_TIME at 0 this loop checks again at once instead of sleeping.
				if (BLOCK_TIME != 0)
					Thread.sleep(BLOCK_TIME);
			}
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage());
			Thread.currentThread().interrupt();
		}
		return pool.poll();
	}

	public Counter read(String info) {
		Log.i(TAG, "read() sleep****]" + info);
		Counter count = read();
		Log.i(TAG, " read() sleep****END]" + info);
		return count;
	}

	public void addTask(Counter be, String info) {
		Log.d(TAG, "addTask" + info);
		addTask(be);
	}

	/**
	 * Retries every BLOCK_TIME ms while the pool throws IllegalStateException. After quit the
	 * element is not added, and a null element is ignored.
	 */
	public void addTask(Counter be) {
		boolean ok = false;
		if (be != null) {
			while (!ok && block) {
				ok = false;
				try {
					pool.add(be);
					ok = true;
				} catch (IllegalStateException e) {
					try {
						Log.d(TAG, "ADD Elements=" + pool.size() + "/"
								+ pool.getSize() + "/" + pool.getCapacity());
						Thread.sleep(BLOCK_TIME);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Swaps in newPool and hands back the old one, which keeps its elements.
	 */
	public Pool<Counter> changePool(Pool<Counter> newPool) {
		Pool<Counter> ret = pool;
		pool = newPool;
		Log.d(TAG, "CHANGE:" + "pool size=" + pool.size()
				+ "/available lenght=" + pool.getLength() + "/pool bytes="
				+ pool.getSize());
		return ret;
	}

	public Pool<Counter> getPool() {
		return pool;
	}

	@Override
	public int getSize() {
		return pool.getSize();
	}

	@Override
	public int getLength() {
		return pool.getLength();
	}

	@Override
	public byte[] toBytes() {
		return pool.toBytes();
	}

	@Override
	public BufferSocketInput clone() {
		BufferSocketInput copy = null;
		try {
			copy = (BufferSocketInput) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
}
