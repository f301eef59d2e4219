/*
 * Passes raw byte arrays through unchanged: decode copies the slice, and encode returns the
 * caller's array as is.
 */
package com.newland.mobjack;

public class ByteArraySerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // The copy keeps the result from sharing the receive buffer; len 0 gives an empty array.
        byte[] data = new byte[len];
        System.arraycopy(buf, offset, data, 0, len);
        return data;
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        if (!(value instanceof byte[])) {
            throw new IllegalArgumentException(
                    "ByteArrSerializer not support type:" + value.getClass());
        }
        return (byte[]) value;
    }

}
