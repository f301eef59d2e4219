// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosEMVContinueTradeResult, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {
    private EMVContinueTradeOption option;
    private byte[] dol;

    public EMVContinueTradeOption getOption() {
        return option;
    }

    public void setOption(EMVContinueTradeOption option) {
        this.option = option;
    }

    public byte[] getDol() {
        return dol;
    }

    public void setDol(byte[] dol) {
        this.dol = dol;
    }

    public enum EMVContinueTradeOption {
        APPROVE, DENIAL, ONLINE_REQUEST
    }
}
