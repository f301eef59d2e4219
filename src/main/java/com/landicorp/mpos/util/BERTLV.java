package com.landicorp.mpos.util;

/**
 * One BER-TLV data object: tag bytes, length and value.
 */
public class BERTLV {
    private byte[] tagBytes;
    private byte[] valueBytes;

    public BERTLV(byte[] tagBytes, byte[] valueBytes) {
        this.tagBytes = tagBytes;
        this.valueBytes = valueBytes == null ? new byte[0] : valueBytes;
    }

    public BERTLV(String tag, byte[] valueBytes) {
        this(StringUtil.hexStringToBytes(tag), valueBytes);
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    /** Tag as upper-case hex, the key TlvUtils.parseTLV files it under. */
    public String getTag() {
        return ByteUtils.byte2hex(tagBytes);
    }

    public int getLength() {
        return valueBytes.length;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    /** Tag, BER length and value, ready to send. */
    public byte[] toBytes() {
        return TlvUtils.pack(tagBytes, valueBytes);
    }

    /** Constructed objects (bit 6 of the first tag byte) hold further TLVs in their value. */
    public boolean isConstructed() {
        return tagBytes != null && tagBytes.length > 0 && (tagBytes[0] & 0x20) != 0;
    }
}
