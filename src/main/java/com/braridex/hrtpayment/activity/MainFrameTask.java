/*
 * Owns one lazily created ProgressDialog for an activity. Every show, message update and dismiss
 * is posted to the main looper, so callers on worker threads never touch the dialog directly.
 */
package com.braridex.hrtpayment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 绑定在一个 Activity 上的进度对话框; 可在任意线程调用, 实际显示/关闭都在主线程进行。
 */
public class MainFrameTask {
	private final Activity activity;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public MainFrameTask(Activity activity) {
		this.activity = activity;
	}

	/** 显示 (或更新) 带提示文字的进度对话框 */
	public void startProgressDialog(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Nothing is shown once the activity is finishing, since its window is going away.
				if (activity.isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.setMessage(msg);
				// A repeated start only changes the message of the dialog already on screen.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/** 关闭进度对话框 */
	public void stopProgressDialog() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Does nothing if no dialog was ever created or it is already hidden; the dialog
				// object is kept for reuse.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
