/*
 * Reads fields from one received frame through a cursor. Each read method advances the shared
 * cursor, so calls must follow the field order of the reply.
 */
package com.mf.mpos.message;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.util.Misc;

public class MessageRecv {
    byte[] src;
    int len;
    /**
     * Offset 10 lies after the marker, length, 0x2F, the two command bytes, the ID at 7 and the
     * two-character status at 8 and 9.
     */
    int index = 10;

    public MessageRecv(byte[] recv, int len) {
        src = recv;
        this.len = len;
    }

    /**
     * A negative len is a transport error. Otherwise the two ASCII digits at offsets 8 and 9 index
     * COMMRET, so "03" gives the fourth constant, and non-digits or an index past the enum give
     * OTHERERR.
     */
    public COMMRET getCommRet() {
        COMMRET commret;
        if (len < 0) {
            commret = MessageComm.convertBluetoothCommErr(len);
        } else {
            try {
                String tv = new String(src, 8, 2);
                int i = Integer.parseInt(tv);
                commret = COMMRET.values()[i];
            } catch (Exception e) {
                commret = COMMRET.OTHERERR;
            }
        }
        return commret;
    }

    String bytetoString(byte[] b, int index, int count) {
        return Misc.BytesToStr(b, index, count);
    }

    public byte[] readBytes(int size) {
        byte[] t = new byte[size];
        Misc.memcpy(t, 0, src, index, size);
        index += size;
        return t;
    };

    public String readhex2asc(int size) {
        return (Misc.hex2asc(readBytes(size), size * 2, 0));
    };

    public String readString(int size) {
        String t = bytetoString(src, index, size);
        index += size;
        return t;
    };

    public byte readByte() {
        byte t = src[index];
        index++;
        return t;
    };

    /**
     * Reads a two-byte length prefix and its data, then moves the cursor past both.
     */
    public byte[] readLLByte() {
        byte[] ret = Misc.LLxx2Byte(src, index);
        index += 2;
        index += ret.length;
        return ret;
    }

    /**
     * Reads two bytes as four BCD digits, so 0x01 0x23 gives 123.
     */
    public short readshort() {
        short dataLen = -1;
        String hex = String.format("%02x%02x", src[index],  src[index + 1]);
        try {
            dataLen = (short)Integer.parseInt(hex);
        } catch (NumberFormatException e) {
            // When catch an exception: set dataLen as -1.
        }
        index += 2;
        return dataLen;
    }

    /**
     * With bcdCompress, Misc.hex2asc expands each byte into two characters before conversion,
     * doubling the length.
     */
    public String readLLString(boolean bcdCompress) {

        byte[] bconstumInfo = readLLByte();
        String s;
        if (bcdCompress) {
            int actualLen = bconstumInfo.length * 2;
            byte[] dataBuff = new byte[actualLen];
            Misc.hex2asc(bconstumInfo, 0, actualLen, 0, dataBuff, 0);
            s = bytetoString(dataBuff, 0, dataBuff.length);

        } else {
            s = bytetoString(bconstumInfo, 0, bconstumInfo.length);
        }
        return s;
    }
}
