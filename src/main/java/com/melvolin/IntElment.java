package com.melvolin;

import android.util.Log;

/**
 * 4 byte
 *
 *
 */
public class IntElment extends ByteElment implements IByte, IRadom, IScp {
    /** Debug?*/
    private   static final boolean D = false;

    /**
     * Elements are decoded as 1 to 4 bytes into an int. The byte order and an optional convertor
     * are set per instance, and an optional IScp server can take over the CRC.
     */
    private static final String TAG = "IntElment";
    /** Connect Data Checking*/
    protected IScp server;
    /** a convertor*/
    private IByte iByte;
    private boolean highByteFirst;

    /**
     * construction
     */
    public IntElment() {
        // Both constructors start with highByteFirst false, no convertor and no server.
        super();
        highByteFirst=false;
        iByte=null;
        server=null;
    }

    /**
     * @param array
     */
    public IntElment(byte[] array) {
        super(array);
        highByteFirst=false;
        iByte=null;
        server=null;
    }
    /**
     * Throws if the value is 0.
     * @param value
     * @throws IllegalStateException The value contains non byte.
     */
    private void checkIllegalState(int value) {
        // A length of 0 means there is nothing to convert. getValue catches this and returns -1
        // instead of throwing.
        if(value==0) throw new IllegalStateException("The value contains non byte.>"+getTAG());
    }
    /**
     * @param value
     * @throws IllegalArgumentException if the value is not available ,(0 > value or value > 4) throw a exception"The value of argument is not available:"
     */
    private void checkLegal(int value) {
        // Accepts 0 to 4. Because getValue rejects 0 first, only 1 to 4 bytes reach the
        // conversion.
        if(0>value||value>4)
            throw new IllegalArgumentException("The value of argument is not available:"+value);
    }

    @Override
    public IntElment clone() {
        return (IntElment) super.clone();
    }
    /**
     *
     * @param CRC
     * @param data
     * @return
     */
    @SuppressWarnings("static-access")
    public int getDataCRC(int CRC, IntElment data) {
        int out=0;
        // Without a server the element's own bytes feed the CRC. The data argument only matters
        // when it is passed on to a server.
        if(server==null) out=getNewCRC(CRC, null);
        else out=server.getNewCRC(CRC, data);
        return out;
    }
    /**
     *
     * @param CRC
     * @param data
     * @return
     * @see com.melvolin.IScp#getNewCRC(int, com.melvolin.IntElment)
     */
    @Override
    public int getNewCRC(int CRC,IntElment data) {
        // The previous CRC is chained in, and only getLength() bytes from getOffset() are covered.
        // The data argument is not used here.
        return  Dat.CRC.getCRC_8(CRC,getData(),getOffset(),getLength());
    }
    /**
     * Populated at first or Null
     * @return
     */
    public IScp getServer() {
        return server;
    }
    /**
     * @return
     * @see com.melvolin.ByteElment#getTAG()
     */
    @Override
    public String getTAG() {
        return TAG;
    }
    /**
     * The value contains non byte.<br>
     * or The value of argument is not available:
     * @return
     */
    public int getValue() {
        int value=-1;
        // A convertor set through setConvertor takes precedence and skips both length checks
        // below.
        if(iByte!=null)
            value=iByte.toInt(getData(),getOffset(),getLength(),isHighByteFirst());
        else
        {
        try {
            // A zero length is logged and yields -1. A length above 4 is not caught here, so the
            // IllegalArgumentException reaches the caller.
            checkIllegalState(getLength());
        } catch (IllegalStateException e) {
            Log.e(getTAG(), e.getMessage());
            return -1;
            }
        checkLegal(getLength());
        value=this.toInt(getData(),getOffset(),getLength(),isHighByteFirst());
        }
        return value;
    }
    /**
     * @return the highByteFirst
     */
    public boolean isHighByteFirst() {
        return highByteFirst;
    }
    /**
     * This method does nothing.
     * @param source
     * @see com.melvolin.IScp#parse(com.melvolin.Counter)
     */
    @Override
    public void parse(Counter source) {
    }
    /**
     *
     * @return
     */
    public int saveLength() {
        return 0;
    }
    /**
     *
     * @return
     */
    public int saveNewCRC() {
        return -1;
    }
    /**
     * @param iByte the iByte to set
     */
    public void setConvertor(IByte iByte) {
        this.iByte = iByte;
    }

    /**
     * @param highByteFirst the highByteFirst to set
     */
    public void setHighByteFirst(boolean highByteFirst) {
        this.highByteFirst = highByteFirst;
    }
    /**
     *
     * @param server
     */
    public void setServer(IScp server) {
        this.server = server;
    }
    /**
     * @param bt
     * @param offset
     * @param count
     * @param byteOrder
     * @return
     * @see com.melvolin.IByte#toInt(byte[], int, int, boolean)
     */
    @Override
    public int toInt(byte[] bt, int offset, int count, boolean byteOrder) {
        int data=0;
        // True selects Dat.getInt and false, the default, selects Dat.DatHA.getInt.
        if(byteOrder){
            data=Dat.getInt(bt, offset, count);
        }else
        {
            data=Dat.DatHA.getInt(bt, offset, count);
        }
        return data;
    }
    /**
     *
     * @return
     */
    public boolean verify() {
        return false;
    }

    @Override
    public int write(byte[] src, int offset, int count,int startIndex)throws IndexOutOfBoundsException,NullPointerException {
        // The source range is validated before anything is changed. With no buffer yet, startIndex
        // is ignored. Otherwise it must lie inside getSize(), and the write position moves there
        // before the plain write.
        Util.checkBoundsofArray(src.length, offset, count);
        if(getData()!=null){
            Util.checkBoundsofArray(this.getSize(), startIndex, 1);
            this.setCount(startIndex);
        }
       return write(src, offset, count);

    }
}
