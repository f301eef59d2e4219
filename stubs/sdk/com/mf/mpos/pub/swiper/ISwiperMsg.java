// Stand-in for the MF (MoFang) reader SDK (not served by any registry): prompt callback of
// BaseSwiper, called on the main thread.
package com.mf.mpos.pub.swiper;

public interface ISwiperMsg {
    void onShowMsg(String msg);
}
