/*
 * Holds one row of a member search as six strings. It is Serializable so the whole row can go into
 * an Intent extra. Only userName has a setter; the other five fields are read-only here.
 */
package com.braridex.member.model;

import java.io.Serializable;

/**
 * 会员查询结果行, passed between screens in an Intent.
 */
public class ZeroBean implements Serializable {
    private String tv_id;
    private String memID;
    private String merID;
    private String userName;
    private String cellPhone;
    private String point;

    public String getTv_id() {
        return tv_id;
    }

    public String getMemID() {
        return memID;
    }

    public String getMerID() {
        return merID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getPoint() {
        return point;
    }


}
