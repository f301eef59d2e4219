package com.zaltetro.lib.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that never consumes events: returning false leaves each touch to the view's
 * normal handling.
 */
class NoopTouchListener implements View.OnTouchListener {
	final KFMUCChatActivity activity;

	NoopTouchListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view,
			MotionEvent event) {
		return false;
	}
}
