/*
 * Events that SocketClient posts to the main looper for connect, send, receive, error and close.
 * The error enum tells which operation failed.
 */
package com.landicorp.mpos.net;

public interface SocketCallback {
    public enum ErrorType {
        CONNECTED_FIAILED, SEND_FAILED, RECEIIVE_FAILED,
    };

    public void onConnected();

    public void onSent(byte[] sent);

    public void onReceive(byte[] received);

    public void onError(ErrorType type);

    public void onClosed();
}
