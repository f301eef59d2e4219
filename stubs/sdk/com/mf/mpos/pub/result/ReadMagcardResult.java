// Stand-in for the MF (MoFang) reader SDK (not served by any registry): ReadMagcardResult, a result bean of the
// Controler API with the public fields its callers (Controler, BaseSwiper, the app's MoFang
// connection class) read and write.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class ReadMagcardResult extends CommResult {
    public boolean readResult;
    public CommEnum.PANMASK panMask;
    public String sPan;
    public String sExpData;
    public byte[] serviceCode;
    public int track2Len;
    public int track3Len;
    public String sTrack2;
    public String sTrack3;
    public byte[] randomdata;
}
