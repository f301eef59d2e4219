/*
 * Stores a Boolean as one byte: 1 for true and 0 for false.
 */
package com.newland.mobjack;

public class BooleanSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // Only the byte at offset is read and len is ignored; any value other than 1, for example
        // 2, decodes to false.
        return buf[offset] == 1;
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException(
                    "BooleanSerializer not support type:" + value.getClass());
        }
        Boolean bool = (Boolean) value;
        byte[] buf = {(byte) 0x00};
        if (bool) {
            buf[0] = (byte) 0x01;
        }
        return buf;
    }

}
