package com.zaltetro.lib.ui.activity;

import android.view.View;

/**
 * Swaps the loading hint for the recording hint, unless the recording was already flagged too
 * short.
 */
class ShowRecordingHintRunnable implements Runnable {
	final KFMUCChatActivity activity;

	ShowRecordingHintRunnable(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.recordTooShort == false) {
			activity.loadingHint.setVisibility(View.GONE);
			activity.recordingHint.setVisibility(View.VISIBLE);
		}
	}
}
