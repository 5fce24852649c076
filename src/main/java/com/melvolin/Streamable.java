package com.melvolin;

/**
 * interface stream
 *
 *
 */
public  interface Streamable {

    /**
     * Reads a sequence of bytes
     * <p>
     * Returns read The number of bytes read.
     */
    int read(byte[] buffer, int offset, int count);

    /**
     * Writes a sequence of bytes.
     */
    int write(byte[] buffer, int offset, int count);

}
