/*
 * Samples the recorder's current amplitude, shows it on the activity, then posts
 * activity.startRecordingTask on the activity's handler to run 300 ms later.
 */
package com.zaltetro.lib.ui.activity;

class AmplitudeSamplerRunnable implements Runnable {
	final KFMUCChatActivity activity;

	AmplitudeSamplerRunnable(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void run() {
		double amplitude = activity.recorder.getAmplitude();
		activity.showVoiceAmplitude(amplitude);
		activity.handler.postDelayed(activity.startRecordingTask, 300);
	}
}
