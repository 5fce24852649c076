/*
 * Drains a Pool of Counter elements into an OutputStream, writing each element's toBytes in the
 * order poll returns them. The pool and stream come from a constructor or the setters. The drain
 * methods return without writing if either is null, but addTask and setCapacity need a pool set
 * first. addTask retries every 200 ms while the pool rejects the element, until it fits or quit
 * clears the block flag.
 */
package com.melvolin;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class BufferSocketOutput {
	private static final String TAG = "BufferSocketOutput";
	private Pool<Counter> pool = null;
	private static final boolean D = false;
	private static final int BLOCK_TIME = 200;
	private OutputStream outputStream = null;
	private volatile boolean block = true;

	public BufferSocketOutput() {
	}

	public BufferSocketOutput(Pool<Counter> receivePool) {
		this.pool = receivePool;
	}

	public BufferSocketOutput(Pool<Counter> receivePool, OutputStream outputStream) {
		this.pool = receivePool;
		this.outputStream = outputStream;
	}

	public BufferSocketOutput(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void write(OutputStream outputStream) throws IOException {
		if (pool == null || outputStream == null) {
			return;
		}
		while (!getPool().isEmpty()) {
			outputStream.write(getPool().poll().toBytes());
		}
	}

	@Deprecated
	public void writeAll() throws IOException {
		// Writes the whole pool as one array and then clears it. If the write throws, clear is
		// skipped and the pool keeps its elements.
		if (outputStream != null && pool != null && !getPool().isEmpty()) {
			outputStream.write(getPool().toBytes());
			getPool().clear();
		}
	}

	@Deprecated
	public void writeAll(OutputStream outputStream) throws IOException {
		if (outputStream != null && pool != null && !getPool().isEmpty()) {
			outputStream.write(getPool().toBytes());
			getPool().clear();
		}
	}

	public void write() throws IOException {
		if (outputStream == null || pool == null) {
			return;
		}
		while (!getPool().isEmpty()) {
			outputStream.write(getPool().poll().toBytes());
		}
	}

	public void write(Counter data) throws IOException {
		// Writes one element straight to the stream without touching the pool.
		if (data != null) {
			outputStream.write(data.toBytes());
		}
	}

	public void addTask(Counter be) {
		boolean ok = false;
		while (!ok && block) {
			ok = false;
			try {
				pool.add(be);
				ok = true;
			} catch (IllegalStateException e) {
				try {
					Log.d(TAG, TAG + " sleep****");
					Thread.sleep(BLOCK_TIME);
				} catch (InterruptedException e1) {
					// The interrupt is only printed and the loop keeps retrying.
					e1.printStackTrace();
				}
			}
		}
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public Pool<Counter> getPool() {
		return pool;
	}

	public void setPool(Pool<Counter> receivePool) {
		Log.d(TAG, "SET:" + "pool size=" + receivePool.size()
				+ "/available lenght=" + receivePool.getLength()
				+ "/pool bytes=" + receivePool.getSize());
		this.pool = receivePool;
	}

	public void quit() {
		block = false;
	}

	public void reStart() {
		block = true;
	}

	public void setCapacity(long cap) {
		pool.setCapacity(cap);
	}
}
