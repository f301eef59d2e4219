package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * BER-TLV parsing and packing (EMV rules: multi-byte tags when the low five bits of the first
 * byte are all set, continuation while bit 8 is set; short or 0x81/0x82 long lengths).
 */
public class TlvUtils {

    /**
     * Parses the top level of data into a table keyed by the tag as upper-case hex. A later
     * object with the same tag replaces an earlier one. Parsing stops at the first malformed
     * object; what was read before it is kept. Padding bytes 0x00/0xFF between objects are skipped.
     */
    public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
        Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
        for (BERTLV tlv : parseTLVList(data)) {
            table.put(tlv.getTag(), tlv);
        }
        return table;
    }

    /** Top-level objects in the order they appear. */
    public static List<BERTLV> parseTLVList(byte[] data) {
        List<BERTLV> list = new ArrayList<BERTLV>();
        if (data == null) {
            return list;
        }
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b == 0x00 || b == 0xFF) {
                i++;
                continue;
            }
            int tagStart = i;
            i++;
            if ((b & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                break;
            }
            byte[] tag = new byte[i - tagStart];
            System.arraycopy(data, tagStart, tag, 0, tag.length);
            int len = data[i] & 0xFF;
            i++;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                if (n == 0 || n > 3 || i + n > data.length) {
                    break;
                }
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            i += len;
            list.add(new BERTLV(tag, value));
        }
        return list;
    }

    /** Encodes one object: tag, BER length, value. */
    public static byte[] pack(byte[] tag, byte[] value) {
        if (value == null) {
            value = new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag, 0, tag.length);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len <= 0xFF) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xFF);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static byte[] pack(String tagHex, byte[] value) {
        return pack(StringUtil.hexStringToBytes(tagHex), value);
    }

    /** Concatenates the encodings of the objects in the list. */
    public static byte[] pack(List<BERTLV> tlvList) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tlvList != null) {
            for (BERTLV tlv : tlvList) {
                byte[] b = tlv.toBytes();
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }
}
