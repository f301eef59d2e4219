// Stand-in for the P27 reader SDK's Bluetooth 4.0 layer (not served by any registry): the result that
// DcBleListener.onComplete receives. Written from BlueManager's use; the app runs the reader over
// Bluetooth 3.0 (BlueCom), so nothing produces one.
package com.zaldalia.p27.lib.bluetooth4;

public class DcBle {
    private int action;
    private int status;
    private String msg;
    private Object biz;

    public int getAction() {
        return action;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getBiz() {
        return biz;
    }
}
