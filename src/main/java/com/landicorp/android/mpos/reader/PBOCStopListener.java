/*
 * Callback for PBOCStop, reporting either a successful EMV stop or the controller's error.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStopListener extends OnErrorListener {
    public void onPBOCStopSuccess();
}
