/*
 * Dialog button handler that copies one message's text to the system clipboard, using the
 * pre-API-11 android.text.ClipboardManager.
 */
package com.zaltetro.lib.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.zaltetro.lib.ui.entity.KFMUCChatEntity;

class CopyMessageClickListener implements DialogInterface.OnClickListener {
	final MessageItemLongClickListener listener;
	/**
	 * Index into activity.messages, fixed when the dialog was built; it must still point at the
	 * same message when the button is pressed.
	 */
	private final int position;

	CopyMessageClickListener(MessageItemLongClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		KFMUCChatEntity entity = listener.activity.messages.get(this.position);
		// The clipboard service is fetched on every click rather than cached.
		ClipboardManager cmb = (ClipboardManager) listener.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(entity.getMsg());
	}

}
