/*
 * Holds IC card data for a started PBOC run; icdata stays null until set.
 */
package com.mf.mpos.lefu;

public class StartPBOCResult {
    public byte[] getPwdData() {
        return null;
    }

    public void setICCardData(byte[] data){icdata = data;}
    public byte[] getICCardData(){return icdata;}

    byte[] icdata = null;
}
