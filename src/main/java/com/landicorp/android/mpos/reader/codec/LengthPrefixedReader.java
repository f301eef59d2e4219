/*
 * Splits a byte frame into a fixed-size header, a big-endian length field and a payload of that
 * length, and offers static helpers for converting bytes to and from ints and BCD. The constructor
 * wraps the source array in a stream. parse() reads the header, then the length bytes, then the
 * payload, in that order, and stores each in a field that the getters return. The stream is
 * consumed as it is read, so a second parse() on the same instance starts where the first one
 * stopped.
 */
package com.landicorp.android.mpos.reader.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 长度标识读取器
 * 
 *
 */
public class LengthPrefixedReader {
    /**
     * Sized by the constructor and filled by parse(); reset() sets it to null when a read fails.
     */
    private byte[] header;

    private int length;

    private byte[] payload;

    private ByteArrayInputStream input;

    private byte[] lengthBytes;

    public LengthPrefixedReader(byte[] srcData) {
        // Default layout: a 4-byte header followed by a 2-byte length field.
        this(4, 2, srcData);
    }

    public LengthPrefixedReader(int headerLength, int lengthLength, byte[] srcData) {
        header = new byte[headerLength];
        lengthBytes = new byte[lengthLength];

        input = new ByteArrayInputStream(srcData);
    }

    public byte[] parse() {
        try {
            try {
                // If the source is too short to hold the header, readFully throws and parse()
                // returns null at once.
                readFully(input, header);
            } catch (Exception e) {
                reset();
                return null;
            }

            readFully(input, lengthBytes);
            // The length is read as unsigned big-endian, so the bytes 0x00 0x05 mean that 5
            // payload bytes follow.
            length = toInt(lengthBytes);

            payload = new byte[length];
            readFully(input, payload);

        } catch (IOException e) {
            // A short length field or payload clears all fields, so the payload returned below is
            // null.
            reset();
            e.printStackTrace();
        }
        return payload;
    }

    private void reset() {
        header = null;
        length = 0;
        payload = null;
    }

    public byte[] getHeader() {
        return header;
    }

    public int getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }

    public static final void readFully(InputStream in, byte b[]) throws IOException {
    	readFully(in, b, 0, b.length);
    }

    protected static final void readFully(InputStream in, byte b[], int off, int len)
            throws IOException {
        int count = 0, n = 0;
        // Loops because read() may return fewer bytes than requested; a negative count means the
        // stream ended before len bytes arrived.
        for (; count < len;) {
            n = in.read(b, off + count, len - count);
            if (n < 0) {
                throw new IOException("End of stream");
            }
            count += n;
        }
    }


    /****
     * 从byte数组中取int数值，本方法适用于(高位在前，低位在后)的顺序
     *  
     * @param src byte数组
     * @return int数值
     */
    public static final int toInt(byte[] src) {
        return src != null ? toInt(src, 0, src.length) : 0;
    }
    
    public static final int toInt(byte[] src, int offset, int len) {
        int value = 0;
        if (null != src) {
            for (int i = 0; i < len; i++) {
                // Each byte is shifted into place with the first byte highest; for example {0x01,
                // 0x02} gives 0x01<<8 | 0x02 = 258.
                value |=  toUnsigned(src[offset + i]) << (8 * (len - 1 - i));
            }
        }
        return value;
    }

    public static final int toUnsigned(byte src) {
        return 0xFF & src;
    }
    
    public static final byte[] intToBytes(int a) {
        byte[] ret = new byte[4];
        // The top byte is masked with 0x7f, which clears the sign bit; for example -1 becomes 7F
        // FF FF FF.
        ret[0] = (byte) (a >> 24 &0x7f);
        ret[1] = (byte) (a >> 16);
        ret[2] = (byte) (a >> 8);
        ret[3] = (byte) (a);
        return ret;
    }

    public static final int bcdToInt(byte[] bcd) {
        return bcdToInt(bcd, 0, bcd.length);
    }

    public static final int bcdToInt(byte[] bcd, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            // Each byte holds two decimal digits, weighted by a power of 100; for example {0x12,
            // 0x34} gives 12*100 + 34 = 1234. The double sum is narrowed back to int by the
            // compound assignment.
            value += ((((0xFF & bcd[offset + i]) >> 4) * 10) + (bcd[offset + i] & 0x0F)) * Math.pow(100.0D, len - i - 1);
        }
        return value;
    }
}
