/*
 * Elment keeps bytes in one array whose valid content is a window of its last `length` bytes out
 * of the inherited `size`. Writes either replace the array or copy into its tail and resize the
 * window. Reads and toBytes copy out of the window without changing it, so repeated reads return
 * the same bytes.
 */
package com.melvolin;

import android.util.Log;

public class Elment extends Cell implements Streamable,Counter {

	private  static final String TAG = "Elment";
	private  static boolean D=false;
	
	/**
	 * With no array and size and length both 0, read returns -1 and toBytes returns null.
	 */
	public Elment(){
		setLength(0);
		setSize(0);
	}
	/**
	 * Stores the caller's array itself, so the caller's later changes show through; null throws
	 * NullPointerException.
	 */
	public Elment(byte[] data){
		this.data=data;
		setLength(data.length);
		setSize(data.length);
	}
	
	public int readData(byte []buffer,int regionStart,int regionLength){
		// OR-ing two ints is negative when either one is, so one test catches a negative start or
		// length. The check runs before the empty test, so a bad range throws even when there is
		// nothing to read.
		if ((regionStart | regionLength) < 0 || regionStart > buffer.length || buffer.length - regionStart < regionLength) {
            throw new IndexOutOfBoundsException("length=" + buffer.length + "; regionStart=" + regionStart + "; regionLength=" + regionLength);
        }
		int length=getLength();
		int first=getSize()-getLength();
		// Unlike read, a regionLength of 0 with content present returns 0 rather than -1.
		if(length==0){
			return -1;
		}
		for(int i=0;i<regionLength;i++){
			if(i>=length){
				// Copying stops at the window's end: with length 3 and regionLength 5, three bytes
				// are copied and 3 is returned.
				return i;
			}
			buffer[regionStart+i]=this.data[first+i];
		}
		return regionLength;
	}
	
	
	
	@Override
	public int read(byte[] buffer,int regionStart,int regionLength) throws IndexOutOfBoundsException,NullPointerException {
		if(D){
			Log.d(getTAG(), "read");
		}
		if(buffer==null){
			throw new NullPointerException("Array is null, can not read in elemnts");
		}
		Util.checkBoundsofArray(buffer.length, regionStart, regionLength);
		
		if(regionLength==0||getLength()==0){
			return -1;
		}
		//don't enough
		if(regionLength>getLength()){
			regionLength=getLength();
		}
		// The window starts at size minus length: with size 8 and length 3, copying begins at
		// data[5].
		int offset=getSize()-getLength();
		for(int i=0;i<regionLength;i++){
			buffer[regionStart+i]=this.data[offset+i];
			
		}
		return regionLength;
	}

	@Override
	public int write(byte[] buffer,int regionStart,int regionLength) throws IndexOutOfBoundsException,NullPointerException {
		if(D){
			Log.d(getTAG(), "write");
		}
		if(buffer==null){
			throw new NullPointerException("Array is null, can not get elemnts from");
		}
		Log.i(TAG,"[write]buffer.length="+buffer.length+"/size="+regionLength);
		Util.checkBoundsofArray(buffer.length, regionStart, regionLength);
		byte[] data=null;
		// When the whole buffer is given, an existing array at least as large is kept and the
		// bytes are copied into its end. Only a missing or smaller array is replaced by a clone.
		if(regionLength==buffer.length){
			//chep
			if(getData()!=null&&getSize()<regionLength){
				this.data=null;
			}
			if(this.data==null){
				// The clone keeps the caller's later changes to buffer out of the stored data.
				// setData resets size and length to the buffer's length.
				setData(buffer.clone());
			}else{
				// Copies into the tail: with size 8 and a 3-byte buffer, data[5..7] is replaced.
				// The earlier bytes remain but fall outside the window.
				System.arraycopy(buffer, 0, this.data, getSize()-regionLength, regionLength);
				setLength(regionLength);
				return regionLength;
			}
		}else{
			// An existing array smaller than the region is dropped, so the region goes into a
			// fresh array of its exact size.
			if(getData()!=null&&getSize()<regionLength){
				this.data=null;
			}
			if(this.data==null){
				// The local data is set only here, and the check below uses it to tell a fresh
				// allocation from a copy into an existing array.
				data=new byte[regionLength];
				for(int i=0;i<regionLength;i++){
					data[i]=buffer[regionStart+i];
				}
				setData(data);
			}
			//ko the ghi de khi vuot qua
			if(data==null){//ko phai ghi lan dau
				//luon dam bao size>regionLength
				int off=getSize()-regionLength;
				for(int i=0;i<regionLength;i++){
					this.data[off+i]=buffer[regionStart+i];	
				}
				setLength(regionLength);
				return regionLength;
			}
			
		}
		// Only a copy into an existing array returns the count. A fresh allocation returns -1.
		return -1;
	}

	@Override
	public byte[] toBytes() {
		if(D){
			Log.d(getTAG(), "toBytes");
		}
		if(getLength()==0){
			return null;
		}else if(getLength()==getSize()){
			return data.clone();
		}else{
			int offset=getSize()-getLength();
			byte[] bytes=new byte[getLength()];
			for(int i=0;i<getLength();i++){
				bytes[i]=this.data[offset+i];
			}
			return bytes;
		}
	}
	
	
	protected byte[] data=null;
	/**
	 * Keeps the given array itself and resets the window to its whole length; null empties the
	 * element.
	 */
	public void setData(byte[] data) {
		if(D){
			Log.d(getTAG(), "setData");
		}
		if(this.data!=null){
			this.data=null;
		}
		this.data = data;
		if(data!=null){
			setLength(data.length);
			setSize(data.length);
		}else{
			setLength(0);
			setSize(0);
		}
		
	}
	/** <p>between offset and size to put in</p>
	 * 
	 * @param data
	 * @param offset
	 * @param size
	 */
	public void setData(byte[] data,int offset,int size) {
		if(D){
			Log.d(getTAG(), "setData");
		}
		write(data, offset, size);
	}
	
	public byte[] getData() {
		return data;
	}

	@Override
	public Elment clone(){
		if(D){
			Log.d(getTAG(), "clone");
		}
		Elment temp;
		try {
			temp = (Elment)super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		temp.setData(this.data!=null?this.data.clone():null);
		temp.setLength(getLength());
		return temp;
	}
	@Override
	public int getSize(){
		if(D){
			Log.d(getTAG(), "getSize");
		}
		return size;
	}
	@Override
	public int getLength() {
		if(D){
			Log.d(getTAG(), "getLength");
		}
		return length;
	}
}
