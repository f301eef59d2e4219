/*
 * Callback for onlineDataProcess: receives the completion's response-DOL card data, or errors via
 * OnErrorListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCOnlineDataProcessListener extends OnErrorListener {
    public void onPBOCOnlineDataProcess(OnlineDataProcessResult onlineDataProcessResult);
}
