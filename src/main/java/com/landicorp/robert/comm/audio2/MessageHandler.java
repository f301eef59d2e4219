/*
 * Android Handler subclass that adds result-code constants. Every override only calls the Handler
 * implementation, so message delivery behaves as in a plain Handler built with the same looper or
 * callback.
 */
package com.landicorp.robert.comm.audio2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    /**
     * Zero means success, and each kind of failure has its own negative code, from -1 to -4.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_TIMEOUT=-2;
    public static final int RESULT_CANCELLED=-3;
    public static final int RESULT_BUSY=-4;

    public MessageHandler() {
        super();
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper, callback);

    }

    public MessageHandler(Callback callback) {
        super(callback);
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);

    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
