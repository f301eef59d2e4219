// Stand-in for the MF (MoFang) reader SDK (not served by any registry): the card-reading interface
// that BaseSwiper implements and the app's MoFang connection class calls.
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.CommEnum.TRANSTYPE;

public interface ISwiper {
    SwiperInfo StartCSwiper(long amount, TRANSTYPE cTransType, int timeout, boolean trackencry);

    SwiperInfo StartCSwiper(StartCSwiperParam param);

    boolean EmvDealOnlineRsp(boolean bOnlineSucc, byte[] tlvData);
}
