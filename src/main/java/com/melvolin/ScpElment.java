package com.melvolin;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * Structure data
 * <p>
 *
 *
 */
public class ScpElment extends IntElment {
    /**
     * A fixed number of parts, each with an expected length in lengthPart. Data fills the parts in
     * index order.
     */
    private final static String TAG = "ScpElment";
    private final static boolean D =false;
    private int numParts;
    protected ByteElment[] parts;
    protected int [] lengthPart;
    private boolean initial ;


    /**
     * init() runs during construction while numParts is still 0. The base create() therefore
     * allocates nothing unless an override of init sets numParts first.
     */
    public ScpElment(boolean initial) {
        super();
        this.numParts = 0;
        this.parts=null;
        this.lengthPart=null;
        this.initial = true;
        if(D) Log.d(getTAG(), "construactor");
        setInitial(initial);
        if(initial) init();
    }
    /**
     * Leaves parts and lengthPart null. setNumParts and create are needed before most other
     * methods.
     */
    public ScpElment() {
        super();
        this.numParts = 0;
        this.parts=null;
        this.lengthPart=null;
        this.initial = true;
    }
    public ByteElment[] getParts() {
        return parts;
    }
    /**
     * @return the sum of the lengths of all parts
     */
    public int byteCount() {
        int sum=0;
        if(D) Log.d(getTAG(), "byteCount");
        // This is the expected total from lengthPart. getLength gives the bytes currently held.
        if(lengthPart!=null) sum=Dat.sum(lengthPart, 0, numParts);
        else
        {
            Log.e(getTAG(), "Do not intial part "+this);
        }
        return sum;
    }

    /**
     * Lenth parsed
     * @param desitationLength
     * @return
     */
    protected int byteCountUsed(int desitationLength){
        return getLength();
    }
    /**
     *
     * @return
     */
    @Override
    public ScpElment clone() {
        if(D) Log.i(getTAG(), "Clone");
        // Both arrays are copied, and each part is cloned on its own. If create never ran,
        // lengthPart is null and this throws NullPointerException.
        ScpElment element=(ScpElment) super.clone();
        element.lengthPart=lengthPart.clone();
        element.parts=parts.clone();
        for (int i = 0; i < numParts; i++) {
            element.setValue(i, this.getPart(i)==null?null:this.getPart(i).clone());
        }
        return element;
    }
    /**
     * Create All ByteElment.
     */
    public void create() {
        if(numParts>0){
            if(D) Log.d(getTAG(), "create "+numParts);
            // Replaces any earlier arrays. Every expected length returns to 0, and every part
            // becomes a new empty IntElment.
            lengthPart=new int[numParts];
            parts=new ByteElment[numParts];
            for (int i = 0; i < numParts; i++) {
                parts[i]=new IntElment();
            }
        }

    }
    /**
     *
     * @param CRC
     * @param data
     * @return
     */
    @Override
    public int getDataCRC(int CRC, IntElment data) {
        int out=0;
        if(D) Log.d(getTAG(), "getDataCRC  "+server);
        // Unlike IntElment, data is passed through even without a server. It must then be a
        // ScpElment or null.
        if(server==null) out=getNewCRC(CRC,data);
        else out=server.getNewCRC(CRC, data);
        return out;
    }
    /**
     * Notice!<br>
     * Counting ALL Parts!.<br>
     */
    @Override
    public int getLength() {
        int sum=0;
        if(D) Log.d(getTAG()," get "+numParts+" Lengths ");
        for (int i = 0; i < numParts; i++) {
            if(getPart(i)!=null) sum+=getPart(i).getLength();
        }
        return sum;
    }
    /**
     * @param CRC
     * @param data
     * @return
     * @see com.melvolin.IntElment#getNewCRC(int, com.melvolin.IntElment)
     */
    @Override
    public int getNewCRC(int CRC, IntElment data) {
        int out =CRC;
        // A null data returns CRC unchanged. Otherwise each non-null part's CRC feeds the next
        // one, and the last value is returned.
        ScpElment element=(ScpElment) data;
        if(D) Log.d(getTAG(),"*************getNewCRC************"+element.numParts);
        if(element!=null) {
            // chain the CRC through every part
            int temp=out;
            for (int i = 0; i < element.numParts; i++) {
                if(element.getPart(i)!=null) temp=out=element.getPart(i).getDataCRC(temp,element.getPart(i));
            }
        }
        return out;
    }
    public int getNumParts() {
        if(D) Log.d(getTAG(), "getNumParts");
        return numParts;
    }
    /**
     * Get a value by index.
     * @param index
     * @return The value.
     */
    public IntElment getPart(int index) {
        return (IntElment) parts[index];
    }
    @Override
    public int getSize() {
        // The sum is kept as a long and truncated to int on return.
        long sum=0;
        if (D)Log.e(getTAG(), "get " + numParts + " Sizes");
        for (int i = 0; i < getNumParts(); i++) {
            ByteElment temp=getPart(i);
            if(temp!=null) sum+=temp.getSize();
        }
        return (int) sum;
    }
    /**
     * @return
     * @see com.melvolin.ByteElment#getTAG()
     */
    @Override
    public String getTAG() {
        return TAG;
    }
    public int getValueLength(int index) {
        return lengthPart[index];
    }
    protected void init() {
        if(D) Log.d(getTAG(),"init");
        create();
    }
    /**
     * @return the initial
     */
    public boolean isInitial() {
        return initial;
    }
    /**
     * With zero parts this returns true.
     */
    public boolean isFull() {
        for (int i = 0; i < numParts; i++) {
            if(isFull(i)==false) return false;
        }
        return true;
    }

    public boolean isFull(int index) {
        return getPart(index).getLength()==getValueLength(index);
    }
    /**
     *
     * @param source
     * @see com.melvolin.IntElment#parse(com.melvolin.Counter)
     */
    @Override
    public void parse(Counter source)throws IndexOutOfBoundsException,NullPointerException {
        if(D) Log.d(getTAG(), getTAG()+" ----> "+getNumParts()+"s>parse "+source.getLength()+"bytes");
        ByteElment data=(ByteElment) source;
        int startIndex=0;

        // Finds the first part not yet full, and setting i ends the loop. If every part is full,
        // startIndex stays 0 and the length check below stops at once.
        for (int i = 0; i < getNumParts(); i++) { // find the start index
            if (getPart(i).getLength() != getValueLength(i)) {
                startIndex = i;
                i = getNumParts();
            }
        }
        int maxLength=byteCount();
        for (int i = startIndex; i < getNumParts(); i++) {
            if(data.getLength()>0  && i < getNumParts()){
                if(maxLength>getLength()){

                    if(getValueLength(i)!=0 && getPart(i)!=null){
                        // A missing or too small buffer is replaced by one of exactly the expected
                        // length with count 0. Bytes the part already held are dropped.
                        if(getPart(i).getData()==null || getPart(i).getSize()<getValueLength(i)){
                            getPart(i).setData(new byte[getValueLength(i)]);
                            getPart(i).setCount(0);
                        }
                        if(getPart(i).getLength()!=getValueLength(i)){
                            int length=0;
                            // Copies the smaller of what the part lacks and what the source has
                            // left. For example, a 4-byte part holding 1 byte with 10 source bytes
                            // takes 3.
                            if(getValueLength(i)-getPart(i).getLength()>data.getLength())
                                length=data.getLength();
                            else
                                length=getValueLength(i)-getPart(i).getLength();
                            getPart(i).write(data.getData(), data.getOffset(), length);
                            // The source offset advances, so the caller's ByteElment shows what
                            // was consumed.
                            data.setOffset(data.getOffset()+length);
                        }
                    }
                }
                else break;
            }
        }
    }
    public void parsing(Counter source)throws IndexOutOfBoundsException,NullPointerException{
        if (D)
            Log.d(getTAG(), "parsing");
        // A server, when set, replaces this element's own parse.
        if(getServer()!=null) getServer().parse(source);
        else parse(source);

    }
    /**
     *
     * @param buffer
     * @param offset
     * @param count
     * @return readedCount
     * @see com.melvolin.ByteElment#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buffer, int offset, int count)throws IndexOutOfBoundsException,NullPointerException{
        if (D)
            Log.i(getTAG(), "read");
        int outCount=count;
        for (int i = 0; i < numParts; i++) {
            IntElment data=getPart(i);
            int readedCount = -1;
            if(data!=null){
                // read without moving the part's offset
                int oldOffset = data.getOffset();
                // Each part writes right after the bytes already copied. Its offset is restored
                // afterwards, so reading does not consume the part.
                readedCount=data.read(buffer, offset+count-outCount, outCount);
                data.setOffset(oldOffset);
            }
            if(readedCount>0) outCount-=readedCount;// bytes still to read
        }
        return count-outCount;
    }
    /**
     *
     */
    @Override
    public void setEmpty() {
        if(D) Log.d(getTAG(),"setEmpty"+getNumParts());
        for (int i = 0; i < getNumParts(); i++) {
            // Moving the count back to the offset keeps each part's buffer for reuse.
            if (getPart(i) != null)
                getPart(i).setCount(getPart(i).getOffset());
            else
                Log.d(getTAG(), getPart(i) + " do not initial or set value. "
                        + "index=" + i);
        }
    }
    /**
     * @param initial
     *            the initial to set
     */
    public void setInitial(boolean initial) {
        this.initial = initial;
    }
    public void setNumParts(int numParts) {
        if(D) Log.d(getTAG(),"setNumParts"+numParts);
        this.numParts = numParts;
    }

    /**
     * Set a part of bytes need out
     * @param index the index of the element to replace.
     * @param element to be stored at the specified position.
     */
    public void setParts(int index, ByteElment element) {
        parts[index] = element;
    }


    public void setValue(int index, ByteElment element) {
        if (D)
            Log.i(getTAG(), "setValue"+element);
        parts[index] = element;
    }
    public boolean setValue(int index, int value) {
        if (D)
            Log.i(getTAG(), "setValue");


        byte[] b = null;
        // The value becomes lengthPart[index] bytes. If the part's buffer holds at least that
        // many, it is emptied and rewritten in place. Otherwise it is handed the new array, and an
        // empty slot gets a new part first.
        b = Dat.DatHA.toByte(value, lengthPart[index]);

        int blength=0;
        blength=(b==null?0:b.length);
        if (parts[index] != null && parts[index].getSize() > blength - 1) {
            parts[index].setEmpty();
            parts[index].write(b, 0, blength);
        } else {
            if (parts[index] == null) parts[index] = new IntElment();
            parts[index].setData(b);
        }
        return true;
    }

    public void setValueLength(int index, int value) {
        if (D)
            Log.i(getTAG(), "setValueLength");

        this.lengthPart[index] = value;
    }

    /**
     * Let every part point into the given data, one after another.
     * @param data
     */
    public void share(ByteElment data){
        // Parts get consecutive ranges of data.getData(). For example, offset 10 and lengths 2 and
        // 4 give 10..12 and 12..16. The caller's offset is restored at the end.
        int offset=data.getOffset();
        for (int i = 0; i < getNumParts(); i++) {
            getPart(i).setData(data.getData());
            getPart(i).setOffset(data.getOffset());
            getPart(i).setCount(data.getOffset()+getValueLength(i));
            data.setOffset(getPart(i).getCount());
       }
        data.setOffset(offset);
    }
    /**
     * @return
     */

    @Override
    public byte[] toBytes() {
        if(D) Log.i(getTAG(), "toBytes");
        byte[] bytes=new byte[getLength()];
        read(bytes, 0, bytes.length);
        return bytes;
    }
    /**
     * Calculate the start postion of write data.
     * @param startIndex The locatation of start to write data.
     * @return
     * @throws IllegalArgumentException If the the start index is bigger than count
     */
    protected int toStartPosition(int startIndex) throws IllegalArgumentException {
        // A startIndex equal to the total passes this check, but no part matches it, so 0 is
        // returned with nothing repositioned.
        int temp=byteCount();
        if(startIndex>temp) throw new IllegalArgumentException("The start index is bigger. Total count is "+byteCount());
        int sum=0;
        int toPartIndex=0;
        for (int partIndex = 0; partIndex < numParts; partIndex++) {
            sum+=getValueLength(partIndex);
            if(sum>startIndex) {//found it
                // This is the position inside the part that startIndex falls into. For lengths
                // 2,3,4 and startIndex 4, the sums 2 and 5 pick part 1 with position 4-2=2 past
                // its offset.
                int startOffset=getValueLength(partIndex)-sum+startIndex;
                if(getPart(partIndex)!=null){
                    startOffset+=getPart(partIndex).getOffset();
                    getPart(partIndex).setCount(startOffset);
                    if(getPart(partIndex).getOffset()>startOffset)
                        getPart(partIndex).setOffset(startOffset);
                }
                toPartIndex=partIndex;
                partIndex=numParts;
            }
        }
        return toPartIndex;
    }
    /**
     *
     * @param buffer
     * @param offset
     * @param count
     * @return
     * @see com.melvolin.ByteElment#write(byte[], int, int)
     */
    @Override
    public int write(byte[] buffer, int offset, int count)throws IndexOutOfBoundsException,NullPointerException{
        if(D) Log.i(getTAG(), "write");
        // The buffer range [offset, offset+count) is wrapped and parsed. The return value is how
        // much the held length grew, and bytes the parts do not need are left unused.
        ByteElment src=new ByteElment(buffer);
        src.setOffset(offset);
        src.setCount(count+offset);
        int length=getLength();
        parse(src);
        return getLength()-length;
    }

    /**
     *
     * @param src
     * @param offset
     * @param count
     * @param startIndex The locatation of start to write data.
     * @return
     * @throws IndexOutOfBoundsException
     * @throws NullPointerException
     * @throws IllegalStateException
     */
    @Override
    public int write(byte[] src, int offset, int count,int startIndex)throws IndexOutOfBoundsException,NullPointerException,IllegalStateException{
        if(D) Log.i(getTAG(), "write");
        Util.checkBoundsofArray(src.length, offset, count);
        // find the start position
        int partIndex=toStartPosition(startIndex);// found the part index

        // Parts before the start part are set to offset 0 and count equal to their length so that
        // parse treats them as full. Their ranges are restored after the write.
        int[] srcStartIndex=new int[partIndex];
        int[] srcEndIndex=new int[partIndex];
        for (int i = 0; i < partIndex; i++) {// backup the information of parts.
            srcStartIndex[i]=getPart(i).getOffset();
            srcEndIndex[i]=getPart(i).getCount();
            getPart(i).setOffset(0);
            getPart(i).setCount(getValueLength(i));
        }
        int readed=write(src, offset, count);
        for (int i = 0; i < partIndex; i++) {// restore the information of parts.
            getPart(i).setOffset(srcStartIndex[i]);
            getPart(i).setCount(srcEndIndex[i]);
        }
        return readed;
    }
    /**
     *
     * @see com.melvolin.ByteElment#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream outputStream) throws IOException{
        // Parts are written in index order, and null parts are skipped.
        for (int i = 0; i < numParts; i++) {
            if(getPart(i)!=null) getPart(i).write(outputStream);
        }
    }
}
