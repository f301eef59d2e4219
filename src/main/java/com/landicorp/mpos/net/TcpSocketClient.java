package com.landicorp.mpos.net;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Plain TCP client; callback2 is never used by the socket it creates.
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
    public Socket createSocket() throws Exception {
        // Connects with timeoutMs as both the connect and the read timeout.
        Socket socket = new Socket();
        socket.setSoTimeout(timeoutMs);
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        return socket;
    }
}
