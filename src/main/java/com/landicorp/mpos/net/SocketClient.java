/*
 * Runs one socket connection on a dedicated HandlerThread. The public methods only enqueue
 * messages to SocketWorker, which carries out connect, send, receive and disconnect in queue order
 * on that thread and posts each result to the callback on the main looper. Subclasses supply the
 * connected socket through createSocket(). connected, worker, callback and workerThread are shared
 * between callers, who hold the instance lock, and the worker thread. start() must run before
 * send, receive or disconnect, because worker is null until then.
 */
package com.landicorp.mpos.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class SocketClient {
    /**
     * Written on the worker thread and read by start() and disconnect(); it becomes true only once
     * createSocket and both streams succeed.
     */
    private boolean connected = false;
    private SocketCallback callback;
    private SocketWorker worker;
    /**
     * Every callback is posted here, so callbacks run on the main thread whatever thread made the
     * request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread workerThread;

    private static final String TAG = "AbstracSocket";

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    /**
     * Called on the worker thread and must return a connected socket; any exception it throws is
     * reported as CONNECTED_FIAILED.
     */
    public abstract Socket createSocket() throws Exception;

    /**
     * A live connection is first told to disconnect and its looper is quit, then a fresh worker
     * thread is created. Quitting safely lets the already queued disconnect run first.
     */
    public synchronized void start() {
        if (connected) {
            worker.requestDisconnect();
            workerThread.getLooper().quitSafely();
            worker = null;
            workerThread = null;
        }

        workerThread = new HandlerThread("SocketOperator");
        workerThread.start();

        worker = new SocketWorker(workerThread.getLooper());
        // Connecting is asynchronous; the outcome arrives later through onConnected or onError.
        worker.requestConnect();

    }

    public synchronized void send(byte[] bytes) {
        // Requires an active worker: start() must have run, and a completed disconnect sets worker
        // back to null.
        worker.requestSend(bytes);
    }

    public synchronized void receive() {
        worker.requestReceive();
    }

    public synchronized void disconnect() {
        // Does nothing while connected is false, including while a connect is still queued.
        if (connected)
            worker.requestDisconnect();
    }

    /**
     * Handler bound to workerThread's looper; the socket and its streams are used only on that
     * thread.
     */
    private class SocketWorker extends Handler {
        private Socket socket;
        private InputStream inputStream;
        private OutputStream outputStream;
        private final int MSG_CONNECT = 1;
        private final int MSG_SEND = 2;
        private final int MSG_RECEIVE = 3;
        private final int MSG_DISCONNECT = 4;

        /**
         * Each request just enqueues a message; the handler processes them first in, first out, so
         * a send queued after start() runs after the connect attempt.
         */
        public void requestConnect() {
            Message msg = Message.obtain();
            msg.what = MSG_CONNECT;
            sendMessage(msg);
        }

        public void requestSend(byte[] sendData) {
            Message msg = Message.obtain();
            msg.what = MSG_SEND;
            msg.obj = sendData;
            sendMessage(msg);
        }

        public void requestReceive() {
            Message msg = Message.obtain();
            msg.what = MSG_RECEIVE;
            sendMessage(msg);
        }

        public void requestDisconnect() {
            Message msg = Message.obtain();
            msg.what = MSG_DISCONNECT;
            sendMessage(msg);
        }

        public SocketWorker(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    try {
                        // An IOException and any other exception both leave connected false and
                        // report the same connect error.
                        socket = createSocket();
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                        connected = true;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onConnected();
                            }
                        });

                    } catch (IOException e) {
                        connected = false;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onError(SocketCallback.ErrorType.CONNECTED_FIAILED);
                            }
                        });
                    }catch (Exception e) {
                        connected = false;
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onError(SocketCallback.ErrorType.CONNECTED_FIAILED);
                            }
                        });
                    }

                    break;

                case MSG_SEND:
                    // Held in a final local so the posted Runnable hands the same array to onSent.
                    final byte[] sendData = (byte[]) msg.obj;
                    try {
                        outputStream.write(sendData);
                        outputStream.flush();
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onSent(sendData);
                            }
                        });
                    } catch (Exception e) {
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onError(SocketCallback.ErrorType.SEND_FAILED);
                            }
                        });
                    }
                    break;

                case MSG_RECEIVE:
                    try {
                        // Each frame starts with a 2-byte big-endian length; for example 0x01 0x2C
                        // means 300 body bytes, and onReceive gets 302 bytes because the header is
                        // kept.
                        byte[] header = new byte[2];
                        // readFully blocks until every byte arrives or throws, for example at end
                        // of stream or on a socket read timeout.
                        new DataInputStream(inputStream).readFully(header, 0, header.length);

                        int bodySize = (0xff & header[0]) * 0x100 + (0xff & header[1]);

                        byte[] body = new byte[bodySize];
                        // A zero-length body skips the read, so onReceive gets only the 2 header
                        // bytes.
                        if (bodySize != 0)
                            new DataInputStream(inputStream).readFully(body, 0, bodySize);

                        final byte[] receivedData = new byte[header.length + body.length];
                        System.arraycopy(header, 0, receivedData, 0, header.length);
                        System.arraycopy(body, 0, receivedData, header.length, body.length);

                        // One receive request reads exactly one frame; the next frame needs
                        // another receive().
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onReceive(receivedData);
                            }
                        });
                    } catch (Exception e) {
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onError(SocketCallback.ErrorType.RECEIIVE_FAILED);
                            }
                        });
                    }
                    break;

                case MSG_DISCONNECT:
                    try {
                        // If any close throws, the later closes are skipped and only the catch
                        // below runs.
                        inputStream.close();
                        outputStream.close();
                        socket.close();

                        // Connection state is cleared only after all three closes succeed, and only
                        // if start() has not replaced this worker; a replaced worker reports no
                        // onClosed. The callback is captured before it is nulled, so onClosed still
                        // reaches it.
                        getLooper().quit();
                        final SocketCallback closedCallback;
                        synchronized (SocketClient.this) {
                            closedCallback = worker == this ? callback : null;
                            if (worker == this) {
                                connected = false;
                                worker = null;
                                callback = null;
                                workerThread = null;
                            }
                        }
                        mainHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                if (closedCallback != null)
                                    closedCallback.onClosed();
                            }
                        });
                    } catch (IOException e) {
                        // 关闭失败时仅重置连接状态
                        synchronized (SocketClient.this) {
                            if (worker == this)
                                connected = false;
                        }
                    }
                    break;
            }
        }
    }
}
