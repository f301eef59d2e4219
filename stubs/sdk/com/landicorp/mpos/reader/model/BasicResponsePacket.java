// Stand-in for the Landi mPOS reader SDK (not served by any registry): BasicResponsePacket, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

/**
 * A reader reply split into its data and the two status bytes (0x90 0x00 is success).
 */
public class BasicResponsePacket {
    private final byte[] data;
    private final byte sw1;
    private final byte sw2;

    public BasicResponsePacket(byte[] data, byte sw1, byte sw2) {
        this.data = data;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /** The data before the status bytes, or null when the reply holds only the status. */
    public byte[] getData() {
        return data;
    }

    public byte getSw1() {
        return sw1;
    }

    public byte getSw2() {
        return sw2;
    }
}
