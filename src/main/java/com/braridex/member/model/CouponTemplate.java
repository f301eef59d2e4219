package com.braridex.member.model;

/**
 * Models a coupon template's sales and validity state as a mutable bean of sixteen Strings:
 * identifiers, name, link, original and current amounts, sold and remaining counts, dates, expiry
 * and limit markers, status and type. Callers build it with the default constructor and set fields
 * one by one, and toString prints most of them for logging. Flags and counts are text, so any
 * interpretation of their values happens outside this class.
 */
public class CouponTemplate {
    /**
     * templateID and couponID are separate fields, and only couponID appears in toString.
     */
    private String templateID;
    private String couponID;
    private String merchantID;
    private String couponName;
    private String couponURL;
    /**
     * Both amounts are Strings, so no discount is computed here; e.g. original "100" and current
     * "80" stay as typed, and a difference of 20 must be derived by the caller after parsing.
     */
    private String couponOrigAmount;
    private String couponCurrAmount;
    /**
     * Sold and remaining counts are independent fields; setting one never updates the other, so a
     * caller changing stock must set both.
     */
    private String alreadySoldCount;
    private String remainCount;
    private String couponStartDate;
    private String couponEndDate;
    /**
     * Marker fields such as isAlreadyExpire, isLimitGiveoutcount and islimit are Strings, so any
     * value is stored and the caller decides which values count as true.
     */
    private String isAlreadyExpire;
    private String status;
    private String couponType;
    private String isLimitGiveoutcount;
    private String islimit;


    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getIsLimitGiveoutcount() {
        return isLimitGiveoutcount;
    }

    public void setIsLimitGiveoutcount(String isLimitGiveoutcount) {
        this.isLimitGiveoutcount = isLimitGiveoutcount;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponURL() {
        return couponURL;
    }

    public void setCouponURL(String couponURL) {
        this.couponURL = couponURL;
    }

    public String getCouponOrigAmount() {
        return couponOrigAmount;
    }

    public void setCouponOrigAmount(String couponOrigAmount) {
        this.couponOrigAmount = couponOrigAmount;
    }

    public String getCouponCurrAmount() {
        return couponCurrAmount;
    }

    public void setCouponCurrAmount(String couponCurrAmount) {
        this.couponCurrAmount = couponCurrAmount;
    }

    public String getAlreadySoldCount() {
        return alreadySoldCount;
    }

    public void setAlreadySoldCount(String alreadySoldCount) {
        this.alreadySoldCount = alreadySoldCount;
    }

    public String getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(String remainCount) {
        this.remainCount = remainCount;
    }

    public String getCouponStartDate() {
        return couponStartDate;
    }

    public void setCouponStartDate(String couponStartDate) {
        this.couponStartDate = couponStartDate;
    }

    public String getCouponEndDate() {
        return couponEndDate;
    }

    public void setCouponEndDate(String couponEndDate) {
        this.couponEndDate = couponEndDate;
    }

    public String getIsAlreadyExpire() {
        return isAlreadyExpire;
    }

    public void setIsAlreadyExpire(String isAlreadyExpire) {
        this.isAlreadyExpire = isAlreadyExpire;
    }

    public String getIslimit() {
        return islimit;
    }

    public void setIslimit(String islimit) {
        this.islimit = islimit;
    }

    @Override
    public String toString() {
        // Starts at couponID and leaves out templateID and islimit, so those two never appear in
        // the logged text even when set.
        return "CouponTemplate [couponID=" + couponID + ", merchantID=" + merchantID
                + ", couponName=" + couponName + ", couponURL=" + couponURL
                + ", couponOrigAmount=" + couponOrigAmount + ", couponCurrAmount=" + couponCurrAmount
                + ", alreadySoldCount=" + alreadySoldCount + ", remainCount=" + remainCount + ", couponStartDate="
                + couponStartDate + ", couponEndDate=" + couponEndDate + ", isAlreadyExpire=" + isAlreadyExpire
                + ", status=" + status + ", couponType=" + couponType + ", isLimitGiveoutcount=" + isLimitGiveoutcount
                + "]";
    }

}
