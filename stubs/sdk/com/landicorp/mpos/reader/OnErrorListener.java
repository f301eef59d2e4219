// Stand-in for the Landi mPOS reader SDK (not served by any registry): error callback that the PBOC
// listeners of HrtpaymentMPOS extend.
package com.landicorp.mpos.reader;

public interface OnErrorListener {
    void onError(int errCode, String errDesc);
}
