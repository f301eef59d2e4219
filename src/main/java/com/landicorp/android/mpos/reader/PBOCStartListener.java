/*
 * Callback for startPBOC: receives the PIN data and card DOL data, or errors from any step.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStartListener extends OnErrorListener {
    public void onPBOCStartSuccess(StartPBOCResult startPBOCResult);
}
