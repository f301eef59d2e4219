// Stand-in for the MF (MoFang) reader SDK (not served by any registry): the audio-jack link. The
// app opens the reader over Bluetooth only; no audio reader is attached, so this link never
// connects.
package com.mf.mpos.message.comm;

import android.content.Context;

public class CommAudio implements IComm {

    public void init(Context context) {
    }

    public boolean connect(String address) {
        return false;
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public int send(byte[] data, int off, int len) {
        return -1;
    }

    public int recv(byte[] buff, int off, int len) {
        return 0;
    }

    public int available() {
        return 0;
    }

    public void clear() {
    }

    public void destory() {
    }
}
