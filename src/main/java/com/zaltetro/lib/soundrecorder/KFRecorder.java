/*
 * Tracks a voice recording that KFRecorderService carries out. startRecording and stop send start
 * and stop commands to the service as Intents and note the start time, and the sample's length in
 * whole seconds is derived from that time. setState tells the listener only on a real change of
 * state. syncStateWithService realigns this object with the service when the screen comes back,
 * and saveState and restoreState carry the file and length across a recreated Activity.
 */
package com.zaltetro.lib.soundrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zaltetro.lib.utils.KFFileUtils;

import java.io.File;

/**
 * The chat screen's side of voice recording. The recording itself runs in KFRecorderService; this
 * keeps the state (IDLE_STATE or RECORDING_STATE), the sample file and its length in seconds.
 */
public class KFRecorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	public static final int NO_ERROR = 0;
	public static final int STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	private static final String SAMPLE_PATH_KEY = "sample_path";
	private static final String SAMPLE_LENGTH_KEY = "sample_length";

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	private Context context;
	private int state = IDLE_STATE;
	private File sampleFile = null;
	private int sampleLength = 0;
	private long sampleStart = 0;
	private OnStateChangedListener onStateChangedListener = null;

	/** counts the seconds of the running recording */
	public Runnable sampleTimer = new Runnable() {
		@Override
		public void run() {
			if (state == RECORDING_STATE) {
				sampleLength = (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000);
			}
		}
	};

	public KFRecorder(Context context) {
		this.context = context;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		onStateChangedListener = listener;
	}

	public int state() {
		return state;
	}

	public File sampleFile() {
		return sampleFile;
	}

	/** seconds */
	public int sampleLength() {
		return sampleLength;
	}

	/** the level of the running recording, 0 to 32767 */
	public int volume() {
		return state == RECORDING_STATE ? KFRecorderService.getMaxAmplitude() : 0;
	}

	/** the level on the 0 to 10 scale of the level images */
	public double getAmplitude() {
		// Maps the 0 to 32767 level onto about 0 to 10: 32767 / 3276.0 is about 10.0, and 16384
		// gives about 5.0.
		return volume() / 3276.0;
	}

	/**
	 * Records into the voice folder as fileName + extension.
	 */
	public void startRecording(int outputFormat, String fileName, String extension, boolean highQuality,
			long maxFileSize) {
		// A running recording is stopped first, so its length is settled before sampleFile is
		// replaced.
		stop();
		sampleFile = new File(KFFileUtils.getVoiceWritePath(fileName + extension));
		Intent intent = new Intent(context, KFRecorderService.class);
		intent.putExtra(KFRecorderService.ACTION_NAME, KFRecorderService.ACTION_START_RECORDING);
		intent.putExtra(KFRecorderService.ACTION_PARAM_FORMAT, outputFormat);
		intent.putExtra(KFRecorderService.ACTION_PARAM_PATH, sampleFile.getAbsolutePath());
		intent.putExtra(KFRecorderService.ACTION_PARAM_MAX_FILE_SIZE, maxFileSize);
		context.startService(intent);
		// The clock starts when the start command is sent, not when the service begins, so lengths
		// count from this moment.
		sampleStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void stop() {
		if (state == RECORDING_STATE) {
			Intent intent = new Intent(context, KFRecorderService.class);
			intent.putExtra(KFRecorderService.ACTION_NAME, KFRecorderService.ACTION_STOP_RECORDING);
			context.startService(intent);
			// Integer division truncates, so 2900 ms gives a length of 2.
			sampleLength = (int) ((SystemClock.elapsedRealtime() - sampleStart) / 1000);
			setState(IDLE_STATE);
		}
	}

	/** stops and forgets the sample */
	public void reset() {
		// File and length are cleared after stop, so a sample that has just finished is forgotten
		// too.
		stop();
		sampleLength = 0;
		sampleFile = null;
		setState(IDLE_STATE);
	}

	/**
	 * Takes over a recording the service is still running. Returns false when this side thinks it
	 * records but the service does not.
	 */
	public boolean syncStateWithService() {
		if (KFRecorderService.isRecording()) {
			sampleFile = new File(KFRecorderService.getFilePath());
			if (state != RECORDING_STATE) {
				// When the service records but this side was idle, the start is set back by the
				// known length so the timer keeps counting from it. For example, a length of 12
				// puts the start 12000 ms ago. state is assigned directly, so the listener is not
				// told.
				sampleStart = SystemClock.elapsedRealtime() - sampleLength * 1000L;
			}
			state = RECORDING_STATE;
			return true;
		}
		// With the service idle, the result is true when both sides agree on idle; otherwise state
		// stays RECORDING for the caller to deal with.
		return state != RECORDING_STATE;
	}

	public void saveState(Bundle bundle) {
		// Nothing is saved without a sample, and restoreState then finds no path and leaves the
		// fields as they are.
		if (sampleFile != null) {
			bundle.putString(SAMPLE_PATH_KEY, sampleFile.getAbsolutePath());
			bundle.putInt(SAMPLE_LENGTH_KEY, sampleLength);
		}
	}

	public void restoreState(Bundle bundle) {
		String path = bundle.getString(SAMPLE_PATH_KEY);
		if (path == null) {
			return;
		}
		File file = new File(path);
		// A saved path whose file is gone is ignored, and its length with it.
		if (file.exists()) {
			sampleFile = file;
			sampleLength = bundle.getInt(SAMPLE_LENGTH_KEY, 0);
		}
	}

	public void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		if (onStateChangedListener != null) {
			onStateChangedListener.onStateChanged(state);
		}
	}

	public void setError(int error) {
		if (onStateChangedListener != null) {
			onStateChangedListener.onError(error);
		}
	}
}
