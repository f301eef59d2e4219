/*
 * Keeps one TCP socket. connectSocket closes any socket from an earlier call, then opens a new one
 * to ip and port; on failure it logs, closes it and leaves the field null.
 */
package com.landicorp.communication;

import com.landicorp.poslog.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 通讯：连接一个地址并保持该连接。
 */
public class Tcp {
    private static final String TAG = "landi_tag_andcomlib_Tcp";

    private Socket socket;

    /**
     * 连接服务器
     *
     * @param ip      地址
     * @param port    端口
     * @param timeout 连接超时（毫秒）
     * @return 是否连接成功
     */
    public boolean connectSocket(String ip, int port, int timeout) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = new Socket();
        try {
            // timeout is in milliseconds, and with java.net.Socket a value of 0 waits without
            // limit.
            socket.connect(new InetSocketAddress(ip, port), timeout);
            return true;
        } catch (IOException e) {
            Log.i(TAG, "connect " + ip + ":" + port + " failed: " + e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            return false;
        }
    }
}
