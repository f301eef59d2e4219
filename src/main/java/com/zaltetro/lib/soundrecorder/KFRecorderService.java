package com.zaltetro.lib.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;

import com.zaltetro.lib.utils.KFLog;

import java.io.IOException;

/**
 * Does the recording for KFRecorder, so it goes on while the chat screen is in the background.
 * While the screen is in front it broadcasts RECEIVER_ACTION every half second with the current
 * level (RECEIVER_RECORDING_MAXDB, 0 to 10).
 */
public class KFRecorderService extends Service {

	public static final String RECEIVER_ACTION = "com.android.soundrecorder.broadcast";
	public static final String RECEIVER_ACTION_TYPE = "action_type";
	public static final String RECEIVER_RECORDING_MAXDB = "recording_maxdb";
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;

	/** extra "action_type" of the intents that start this service */
	public static final String ACTION_NAME = "action_type";
	public static final int ACTION_START_RECORDING = 1;
	public static final int ACTION_STOP_RECORDING = 2;
	/** the chat screen went to the background: no level broadcasts */
	public static final int ACTION_BACKGROUND = 3;
	/** the chat screen is in front again */
	public static final int ACTION_FOREGROUND = 4;

	public static final String ACTION_PARAM_FORMAT = "format";
	public static final String ACTION_PARAM_PATH = "path";
	public static final String ACTION_PARAM_MAX_FILE_SIZE = "max_file_size";

	/**
	 * These are static so KFRecorder can read the level and state without binding, and there is
	 * one recording per process.
	 */
	private static MediaRecorder recorder = null;
	private static String filePath = null;

	private Handler handler = new Handler();
	private boolean foreground = true;

	private Runnable levelTask = new Runnable() {
		@Override
		public void run() {
			if (recorder != null && foreground) {
				Intent intent = new Intent(RECEIVER_ACTION);
				intent.putExtra(RECEIVER_ACTION_TYPE, STATE_RECORDING);
				// Integer division gives 0 to 10; for example, 16384 / 3276 = 5.
				intent.putExtra(RECEIVER_RECORDING_MAXDB, getMaxAmplitude() / 3276);
				sendBroadcast(intent);
				// The task posts itself again only while recording and in front, so it ends on its
				// own otherwise.
				handler.postDelayed(this, 500);
			}
		}
	};

	public static boolean isRecording() {
		return recorder != null;
	}

	/** the file being recorded, null when idle */
	public static String getFilePath() {
		return filePath;
	}

	/** the highest level since the last call, 0 to 32767 */
	public static int getMaxAmplitude() {
		try {
			// getMaxAmplitude can throw when the recorder is in the wrong state. This returns 0
			// then.
			return recorder == null ? 0 : recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A null intent is ignored.
			return START_NOT_STICKY;
		}
		switch (intent.getIntExtra(ACTION_NAME, 0)) {
		case ACTION_START_RECORDING:
			// Without extras the format is AMR_NB, and -1 means no file size limit.
			startRecording(intent.getIntExtra(ACTION_PARAM_FORMAT, MediaRecorder.OutputFormat.AMR_NB),
					intent.getStringExtra(ACTION_PARAM_PATH), intent.getLongExtra(ACTION_PARAM_MAX_FILE_SIZE, -1));
			break;
		case ACTION_STOP_RECORDING:
			stopRecording();
			// The service ends after each stop. The next start creates it again.
			stopSelf();
			break;
		case ACTION_BACKGROUND:
			foreground = false;
			handler.removeCallbacks(levelTask);
			break;
		case ACTION_FOREGROUND:
			foreground = true;
			// Removing before posting keeps a single level loop when FOREGROUND arrives twice.
			handler.removeCallbacks(levelTask);
			handler.post(levelTask);
			break;
		}
		return START_NOT_STICKY;
	}

	private void startRecording(int outputFormat, String path, long maxFileSize) {
		// Any earlier recorder is released first, so only one holds the microphone.
		stopRecording();
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(outputFormat);
			// The encoder is always AMR_NB, whatever output format was asked for.
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			if (maxFileSize != -1) {
				mediaRecorder.setMaxFileSize(maxFileSize);
			}
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			KFLog.e("recording to " + path + " failed", e);
			// After a failure the recorder stays null, so isRecording() is false and no level is
			// sent.
			mediaRecorder.release();
			return;
		} catch (RuntimeException e) {
			KFLog.e("recording to " + path + " failed", e);
			mediaRecorder.release();
			return;
		}
		recorder = mediaRecorder;
		filePath = path;
		handler.post(levelTask);
	}

	private void stopRecording() {
		handler.removeCallbacks(levelTask);
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped right after start: the file has no data
			}
			// The recorder is released even when stop() threw, so the microphone is freed.
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onDestroy() {
		stopRecording();
		super.onDestroy();
	}
}
