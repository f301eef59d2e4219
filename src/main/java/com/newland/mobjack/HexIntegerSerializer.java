/*
 * Decodes a field to an Integer by turning its bytes into hex text and parsing that text in base
 * 16. Encoding, however, takes a hex String rather than an Integer.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.util.ISOUtils;

public class HexIntegerSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len)
            throws Exception {
        // Integer.valueOf with radix 16 turns text such as 012C into 300; text above 7FFFFFFF
        // throws NumberFormatException.
        return Integer.valueOf(ISOUtils.hexString(buf, offset, len), 16);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        // Because encode expects a String, a decoded Integer has to be formatted as hex before it
        // can be passed back.
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(
                    "StringHexSerializer not support type:"
                            + value.getClass());
        }
        return ISOUtils.hex2byte(value.toString());
    }

}
