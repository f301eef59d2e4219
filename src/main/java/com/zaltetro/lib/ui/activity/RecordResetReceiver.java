/*
 * On its broadcast, clears the activity's sampleInterrupted flag and resets the recorder.
 */
package com.zaltetro.lib.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecordResetReceiver extends BroadcastReceiver {
	final KFMUCChatActivity activity;

	RecordResetReceiver(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context,
			Intent intent) {
		activity.sampleInterrupted = false;
		activity.recorder.reset();
	}
}
