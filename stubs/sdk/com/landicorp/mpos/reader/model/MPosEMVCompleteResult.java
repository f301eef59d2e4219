// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosEMVCompleteResult, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {
    private AC ac;
    private byte[] responDOL;

    public AC getAc() {
        return ac;
    }

    public void setAc(AC ac) {
        this.ac = ac;
    }

    public byte[] getResponDOL() {
        return responDOL;
    }

    public void setResponDOL(byte[] responDOL) {
        this.responDOL = responDOL;
    }

    public enum AC {
        AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
    }
}
