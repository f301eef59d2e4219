/*
 * Runnable wrapper that calls stopVoiceRecording, so stopping can be queued on a Handler.
 */
package com.zaltetro.lib.ui.activity;

class StopRecordingRunnable implements Runnable {
	final KFMUCChatActivity activity;

	StopRecordingRunnable(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.stopVoiceRecording();
	}
}
