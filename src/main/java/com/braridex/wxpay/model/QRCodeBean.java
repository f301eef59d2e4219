package com.braridex.wxpay.model;

/**
 * 二维码收款下单结果: success, msg and obj (the code's content).
 */
public class QRCodeBean {
    private boolean success;
    private String msg;
    private String obj;

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getObj() {
        return obj;
    }


}
