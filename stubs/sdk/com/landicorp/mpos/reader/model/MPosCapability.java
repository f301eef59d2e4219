// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosCapability, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosCapability {
    private byte[] capability;

    public MPosCapability(byte[] capability) {
        this.capability = capability;
    }

    public byte[] getCapability() {
        return capability;
    }
}
