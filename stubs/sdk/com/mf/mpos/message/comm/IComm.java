// Stand-in for the MF (MoFang) reader SDK (not served by any registry): byte link to the reader,
// written from MessageComm.
package com.mf.mpos.message.comm;

import android.content.Context;

public interface IComm {
    void init(Context context);

    boolean connect(String address);

    void disconnect();

    boolean isConnected();

    /** Returns the number of bytes sent. */
    int send(byte[] data, int off, int len);

    /** Reads up to len bytes that have arrived; returns the number read. */
    int recv(byte[] buff, int off, int len);

    /** Bytes waiting to be read. */
    int available();

    /** Drops bytes not yet read. */
    void clear();

    void destory();
}
