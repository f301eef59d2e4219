// Stand-in for the Landi mPOS reader SDK (not served by any registry): LoadKeyParameter, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class LoadKeyParameter {
    private Byte masterKeyIndex;
    private byte keyID;
    private byte[] key;

    public Byte getMasterKeyIndex() {
        return masterKeyIndex;
    }

    public void setMasterKeyIndex(Byte masterKeyIndex) {
        this.masterKeyIndex = masterKeyIndex;
    }

    public byte getKeyID() {
        return keyID;
    }

    public void setKeyID(byte keyID) {
        this.keyID = keyID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

}
