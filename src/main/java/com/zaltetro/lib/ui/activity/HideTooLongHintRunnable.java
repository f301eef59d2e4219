package com.zaltetro.lib.ui.activity;

import android.view.View;

/**
 * Hides the too-long hint and the recording popup.
 */
class HideTooLongHintRunnable implements Runnable {
	final KFMUCChatActivity activity;

	HideTooLongHintRunnable(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.tooLongHint.setVisibility(View.GONE);
		activity.recordPopup.setVisibility(View.GONE);
	}
}
