/*
 * Pairs an optional Bitmap icon with a bill name and a bill value for display, and toString prints
 * all three for logging.
 */
package com.braridex.convenience.model;

import android.graphics.Bitmap;

public class QueryBillBean {
    private Bitmap icon;
    private String billName;
    private String billValue;

    /**
     * Prints the Bitmap through its own toString, not its pixels, and puts the two strings in
     * single quotes. A null field prints as null.
     */
    @Override
    public String toString() {
        return "QueryBillBean{" +
                "icon=" + icon +
                ", billName='" + billName + '\'' +
                ", billValue='" + billValue + '\'' +
                '}';
    }
    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getBillValue() {
        return billValue;
    }

    public void setBillValue(String billValue) {
        this.billValue = billValue;
    }
}
