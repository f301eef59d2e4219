/*
 * Supplies SocketClient with a TLS socket. It builds an SSLContext from a BKS keystore given as a
 * hex string, which serves as both key material and trust store. It then connects a plain socket
 * with a timeout, wraps it in an SSLSocket and completes the handshake before returning. As a
 * result, TLS failures surface as connect errors.
 */
package com.landicorp.mpos.net;

import com.landicorp.mpos.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketClient extends SocketClient {
    private String host;
    private int port;
    private String keyStoreHex;
    private String keyStorePassword;
    private int timeoutMs;

    public SslSocketClient(String host, int port, String keyStoreHex, String keyStorePassword, int timeoutMs) {
        this.host = host;
        this.port = port;
        this.keyStoreHex = keyStoreHex;
        this.keyStorePassword = keyStorePassword;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public Socket createSocket() throws Exception {
        SSLContext sslcontext = createSslContext();
        SSLSocketFactory factory = sslcontext.getSocketFactory();
        Socket plain = new Socket();
        // Connecting the plain socket first lets an unreachable host fail within timeoutMs; the
        // wrap's autoClose=true closes this socket when the SSL socket closes.
        plain.connect(new InetSocketAddress(host, port), timeoutMs);
        SSLSocket socket = (SSLSocket) factory.createSocket(plain, host, port, true);
        socket.setNeedClientAuth(false);
        // The same timeout bounds each read, so a stalled receive throws and is reported as
        // RECEIIVE_FAILED.
        socket.setSoTimeout(timeoutMs);
        socket.startHandshake();

        return socket;
    }

    private SSLContext createSslContext() throws Exception
    {
        // Sets a process-wide system property that turns on SSL handshake debug output, on every
        // context build.
        System.setProperty("javax.net.debug","ssl,handshake");
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
        KeyStore ks = KeyStore.getInstance("BKS");

        // The hex string is turned back into the keystore bytes, and the same password both opens
        // the store and unlocks its keys.
        byte[] certBytes = ByteUtils.hexString2ByteArray(keyStoreHex);

        ByteArrayInputStream keyStoreStream = new ByteArrayInputStream(certBytes);

        ks.load(keyStoreStream, keyStorePassword.toCharArray());

        kmf.init(ks, this.keyStorePassword.toCharArray());
        // Server certificates are checked against entries in this same keystore.
        tmf.init(ks);

        // A null SecureRandom makes the context use its default source of randomness.
        sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        return sslcontext;
    }

}
