/*
 * Receives recorder status broadcasts and passes them to the activity's recorder, either as a
 * recording state or as an error code.
 */
package com.zaltetro.lib.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecorderStateReceiver extends BroadcastReceiver {
	final KFMUCChatActivity activity;

	RecorderStateReceiver(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context,
			Intent intent) {
		// is_recording is checked first, so an intent carrying both extras updates only the state.
		if (intent.hasExtra("is_recording")) {
			// The boolean is stored as an int: true gives 1, false gives 0.
			int state = intent.getBooleanExtra("is_recording",false)?1:0;
			activity.recorder.setState(state);	
		} else if (intent.hasExtra("error_code")) {
			// A present error_code extra with no int value reads as 0.
			int error = intent.getIntExtra("error_code", 0);
			activity.recorder.setError(error);
		}
	}
}
