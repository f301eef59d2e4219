package com.zaltetro.lib.ui.activity;

import android.view.View;

/**
 * Hides the too-short hint and the recording popup, and clears the recordTooShort flag that
 * ShowRecordingHintRunnable checks.
 */
class HideTooShortHintRunnable implements Runnable {
	final KFMUCChatActivity activity;

	HideTooShortHintRunnable(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.tooShortHint.setVisibility(View.GONE);
		activity.recordPopup.setVisibility(View.GONE);
		activity.recordTooShort = false;
	}
}
