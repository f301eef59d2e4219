// Stand-in for the Landi communication library (not served by any registry): exchange callback,
// written from AbstractReader.ReaderCallback.
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
    void onReceive(byte[] data);

    void onSendOK();

    void onTimeout();

    void onError(int errorCode, String errorMsg);

    void onProgress(byte[] data);
}
