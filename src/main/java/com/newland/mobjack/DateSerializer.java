/*
 * Converts Date fields to and from text through SimpleDateFormat. Decoding accepts only 14-byte
 * slices, and both directions use the platform default charset.
 */
package com.newland.mobjack;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSerializer implements FieldConverter {

    @Override
    public Object decode(byte[] buf, int offset, int len) throws Exception {
        // The length check runs before copying, so shorter or longer slices throw before any
        // parsing happens.
        if (len != 14) {
            throw new IllegalArgumentException("len should be 14");
        }
        byte[] data = new byte[len];
        System.arraycopy(buf, offset, data, 0, len);
        // A new formatter is made on each call, because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat("");
        // parse throws ParseException when the text does not match, and that exception propagates
        // out of decode.
        return format.parse(new String(data));
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        if (!(value instanceof Date)) {
            throw new IllegalArgumentException(
                    "DateSerializer not support type:" + value.getClass());
        }
        Date date = (Date) value;
        // A fresh formatter is used here too, so concurrent encodes share no formatter state.
        SimpleDateFormat format = new SimpleDateFormat("");
        String timeStr = format.format(date);
        // getBytes without arguments uses the platform default charset, the same one decode uses
        // through new String.
        return timeStr.getBytes();
    }

}
