/*
 * Pairs an image address with an ordering value as two Strings, both null until set through the
 * plain accessors.
 */
package com.braridex.member.model;

public class Notice {
    private String imgUrl;
    private String urlOrder;
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrlOrder() {
        return urlOrder;
    }

    public void setUrlOrder(String urlOrder) {
        this.urlOrder = urlOrder;
    }
}
