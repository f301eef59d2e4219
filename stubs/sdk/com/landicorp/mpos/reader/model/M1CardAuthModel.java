// Stand-in for the Landi mPOS reader SDK (not served by any registry): M1CardAuthModel, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class M1CardAuthModel {
    private String cardCrypt;
    private int sectorNo;
    private com.landicorp.mpos.reader.BasicReaderListeners.CryptType cyptType;

    public String getCardCrypt() {
        return cardCrypt;
    }

    public void setCardCrypt(String cardCrypt) {
        this.cardCrypt = cardCrypt;
    }

    public int getSectorNo() {
        return sectorNo;
    }

    public void setSectorNo(int sectorNo) {
        this.sectorNo = sectorNo;
    }

    public com.landicorp.mpos.reader.BasicReaderListeners.CryptType getCyptType() {
        return cyptType;
    }

    public void setCyptType(com.landicorp.mpos.reader.BasicReaderListeners.CryptType cyptType) {
        this.cyptType = cyptType;
    }

}
