// Stand-in for the MF (MoFang) reader SDK (not served by any registry): GetEmvICDataResult, a result bean of the
// Controler API with the public fields its callers (Controler, BaseSwiper, the app's MoFang
// connection class) read and write.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class GetEmvICDataResult extends CommResult {
    public byte[] PANSN_5F34;
    public byte[] PAN_5A;
    public byte[] TRACK2EQUDATA_57;
    public byte[] APPEXPIREDATE_5F24;
}
