// Stand-in for the Landi mPOS reader SDK (not served by any registry): one request to the reader,
// written from AbstractReader (toBytes) and CommandBuilder.
// Wire form (this stand-in's own): 8-byte big-endian command code (the BasicReaderController
// constant the request belongs to), then the parameters as BER-TLV. The simulated reader behind
// CommunicationManagerBase reads the same form.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;

public class ReaderCommand {
    private final long code;
    private final ByteArrayOutputStream params = new ByteArrayOutputStream();

    public ReaderCommand(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    /** Adds one parameter; a null value is left out. */
    public ReaderCommand put(String tagHex, byte[] value) {
        if (value != null) {
            byte[] b = TlvUtils.pack(tagHex, value);
            params.write(b, 0, b.length);
        }
        return this;
    }

    public ReaderCommand put(String tagHex, byte value) {
        return put(tagHex, new byte[]{value});
    }

    public ReaderCommand put(String tagHex, String value) {
        return value == null ? this : put(tagHex, value.getBytes());
    }

    public ReaderCommand put(String tagHex, int value) {
        return put(tagHex, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public byte[] toBytes() {
        byte[] p = params.toByteArray();
        byte[] out = new byte[8 + p.length];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (code >> (8 * (7 - i)));
        }
        System.arraycopy(p, 0, out, 8, p.length);
        return out;
    }
}
