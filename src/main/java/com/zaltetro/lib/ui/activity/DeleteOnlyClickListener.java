/*
 * Dialog button handler for messages that can only be deleted: it drops the message from the
 * database by id, then from the list, then refreshes the view.
 */
package com.zaltetro.lib.ui.activity;

import android.content.DialogInterface;

import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.ui.entity.KFMUCChatEntity;

class DeleteOnlyClickListener implements DialogInterface.OnClickListener {
	final MessageItemLongClickListener listener;
	private final int position;

	DeleteOnlyClickListener(MessageItemLongClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The entity must be read first, while the captured index still refers to it.
		KFMUCChatEntity entity = listener.activity.messages.get(this.position);
    	ChatHistoryDb.getInstance(listener.activity.getApplicationContext()).deleteMessage(entity.getId());
    	// The adapter reads the same list, so notifyDataSetChanged must follow the removal.
    	listener.activity.messages.remove(this.position);
        listener.activity.messageAdapter.notifyDataSetChanged();
	}

}
