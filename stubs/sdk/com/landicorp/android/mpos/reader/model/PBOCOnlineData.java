// Stand-in for the Landi mPOS reader SDK (not served by any registry): the issuer's online reply
// handed to HrtpaymentMPOS.onlineDataProcess, written from that caller.
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
    private byte[] authRespCode;
    private byte[] onlineData;

    public byte[] getAuthRespCode() {
        return authRespCode;
    }

    public void setAuthRespCode(byte[] authRespCode) {
        this.authRespCode = authRespCode;
    }

    /** BER-TLV data from the issuer (tags 91, 71, 72). */
    public byte[] getOnlineData() {
        return onlineData;
    }

    public void setOnlineData(byte[] onlineData) {
        this.onlineData = onlineData;
    }
}
