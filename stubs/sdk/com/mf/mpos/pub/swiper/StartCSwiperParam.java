// Stand-in for the MF (MoFang) reader SDK (not served by any registry): parameters of
// ISwiper.StartCSwiper, written from BaseSwiper.
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.CommEnum.TRANSTYPE;

import java.util.List;

public class StartCSwiperParam {
    private long amount;
    private TRANSTYPE transType;
    private int timeout;
    private boolean trackencry;
    private boolean getmac;
    private List<byte[]> tags;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public TRANSTYPE getTransType() {
        return transType;
    }

    public void setTransType(TRANSTYPE transType) {
        this.transType = transType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isTrackencry() {
        return trackencry;
    }

    public void setTrackencry(boolean trackencry) {
        this.trackencry = trackencry;
    }

    public boolean isGetmac() {
        return getmac;
    }

    public void setGetmac(boolean getmac) {
        this.getmac = getmac;
    }

    /** EMV tags to read; null or empty means the default set for the transaction type. */
    public List<byte[]> getTags() {
        return tags;
    }

    public void setTags(List<byte[]> tags) {
        this.tags = tags;
    }
}
