/*
 * Describes one coupon as twelve String attributes: dates, type, name, count, price, status,
 * texts, image references and id. The single constructor fills all of them at once, and setters
 * change them one at a time afterwards. No toString is declared, so logging shows the default
 * object text.
 */
package com.braridex.member.model;

public class CouponData {
    /**
     * startDate and endDate are both Strings, so the class enforces no ordering between them, and
     * an end date before the start is accepted.
     */
    private String startDate;
    private String typePara;
    private String couponName;
    /**
     * count and originalPrice are text, not numbers; a caller comparing or summing them must parse
     * first, and an empty or non-numeric string fails only at that point.
     */
    private String count;
    private String originalPrice;
    private String status;
    private String couponType;
    private String couponIntro;
    private String itemImageUrl;
    private String endDate;
    private String detailImageUrl;
    private String couponID;

    /**
     * Takes twelve String arguments in field declaration order, so an argument placed in the wrong
     * slot compiles without error; nothing is checked, so nulls are stored as given.
     */
    public CouponData(String startDate, String typePara, String couponName, String count, String originalPrice, String status, String couponType, String couponIntro, String itemImageUrl, String endDate, String detailImageUrl, String couponID) {
        this.startDate = startDate;
        this.typePara = typePara;
        this.couponName = couponName;
        this.count = count;
        this.originalPrice = originalPrice;
        this.status = status;
        this.couponType = couponType;
        this.couponIntro = couponIntro;
        this.itemImageUrl = itemImageUrl;
        this.endDate = endDate;
        this.detailImageUrl = detailImageUrl;
        this.couponID = couponID;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTypePara() {
        return typePara;
    }

    public void setTypePara(String typePara) {
        this.typePara = typePara;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getCouponIntro() {
        return couponIntro;
    }

    public void setCouponIntro(String couponIntro) {
        this.couponIntro = couponIntro;
    }

    public String getItemImageUrl() {
        return itemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public void setDetailImageUrl(String detailImageUrl) {
        this.detailImageUrl = detailImageUrl;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }
}
