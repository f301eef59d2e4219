// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosAID, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosAID {
    private byte[] header;
    private byte[] aidData;

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getAidData() {
        return aidData;
    }

    public void setAidData(byte[] aidData) {
        this.aidData = aidData;
    }

}
