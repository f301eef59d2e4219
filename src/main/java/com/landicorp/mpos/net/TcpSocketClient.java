package com.landicorp.mpos.net;

import java.net.Socket;

/**
 * Plain TCP client; timeoutMs and callback2 are never used by the socket it creates.
 */
public class TcpSocketClient extends SocketClient {
    private String host;
    private int port;
    private int timeoutMs;
    private SocketCallback callback2;

    public TcpSocketClient(String host, int port, int timeoutMs) {
        this.host = host;
        this.port = port;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public Socket createSocket2() throws Exception {
        // Connects inside the constructor with no connect or read timeout.
        Socket socket = new Socket(host, port);
        return socket;
    }
}
