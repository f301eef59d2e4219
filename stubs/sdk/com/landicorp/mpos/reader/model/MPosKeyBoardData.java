// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosKeyBoardData, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosKeyBoardData {
    private boolean inputConfirm;
    private boolean inputCancle;
    private boolean timeOut;

    public boolean isInputConfirm() {
        return inputConfirm;
    }

    public void setInputConfirm(boolean inputConfirm) {
        this.inputConfirm = inputConfirm;
    }

    public boolean isInputCancle() {
        return inputCancle;
    }

    public void setInputCancle(boolean inputCancle) {
        this.inputCancle = inputCancle;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

}
