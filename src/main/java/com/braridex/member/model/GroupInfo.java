/*
 * Holds a paged coupon-group statistics result as a mutable bean filled through setters. It
 * carries message and status, overall category, recipient and usage totals, page position,
 * per-coupon code, recipient and usage counts, and an id. toString renders all eleven fields for
 * logging.
 */
package com.braridex.member.model;

public class GroupInfo {
    private String message;
    private String status;
    /**
     * Overall totals and per-coupon counts sit side by side, and nothing here ties them together,
     * so the class itself never checks that hasUseCount stays within hasUseAllCount.
     */
    private String categoryAllCount;
    private String recipientsAllCount;
    private String hasUseAllCount;
    /**
     * page and hasNextPage are text, so a caller paging forward must parse page and interpret
     * hasNextPage itself.
     */
    private String page;
    private String hasNextPage;
    private String couponCode;
    private String recipientsCount;
    private String hasUseCount;
    private String tv_id;
    /**
     * The accessors keep the underscore, getTv_id and setTv_id, so property-name based mapping
     * sees the property as tv_id.
     */
    public String getTv_id() {
        return tv_id;
    }

    public void setTv_id(String tv_id) {
        this.tv_id = tv_id;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategoryAllCount() {
        return categoryAllCount;
    }

    public void setCategoryAllCount(String categoryAllCount) {
        this.categoryAllCount = categoryAllCount;
    }

    public String getRecipientsAllCount() {
        return recipientsAllCount;
    }

    public void setRecipientsAllCount(String recipientsAllCount) {
        this.recipientsAllCount = recipientsAllCount;
    }

    public String getHasUseAllCount() {
        return hasUseAllCount;
    }

    public void setHasUseAllCount(String hasUseAllCount) {
        this.hasUseAllCount = hasUseAllCount;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(String hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getRecipientsCount() {
        return recipientsCount;
    }

    public void setRecipientsCount(String recipientsCount) {
        this.recipientsCount = recipientsCount;
    }

    public String getHasUseCount() {
        return hasUseCount;
    }

    public void setHasUseCount(String hasUseCount) {
        this.hasUseCount = hasUseCount;
    }

    @Override
    public String toString() {
        // Prints fields in a different order from their declaration, starting with the totals and
        // ending with status, tv_id and message.
        return "GroupInfo [categoryAllCount=" + categoryAllCount + ", recipientsAllCount=" + recipientsAllCount +
                ", hasUseAllCount=" + hasUseAllCount+", page=" + page + ", hasNextPage=" + hasNextPage +
                ", couponCode=" + couponCode + ", recipientsCount=" + recipientsCount+", hasUseCount="
                + hasUseCount + ", status=" + status + ", tv_id=" + tv_id + ", message=" + message +"]";
    }


}
