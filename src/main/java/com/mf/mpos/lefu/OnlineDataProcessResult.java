/*
 * Wraps one byte array of IC card data from online processing.
 */
package com.mf.mpos.lefu;

public class OnlineDataProcessResult {
    public void setICCardData(byte[] data){this.data = data;}
    public byte[] getICCardData(){return data;}
    byte[] data;
}
