/*
 * Dialog button handler that removes one message from both the history database and the in-memory
 * list, then refreshes the list view.
 */
package com.zaltetro.lib.ui.activity;

import android.content.DialogInterface;

import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.ui.entity.KFMUCChatEntity;

class DeleteMessageClickListener implements DialogInterface.OnClickListener {
	final MessageItemLongClickListener listener;
	private final int position;

	DeleteMessageClickListener(MessageItemLongClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The entity is read before removal because its database id is needed for the delete.
		KFMUCChatEntity entity = listener.activity.messages.get(this.position);
    	ChatHistoryDb.getInstance(listener.activity.
				getApplicationContext()).deleteMessage(entity.getId());
    	// Removal by int index shifts every later message down by one, so other positions captured
    	// earlier no longer match.
    	listener.activity.messages.remove(this.position);
        listener.activity.messageAdapter.notifyDataSetChanged();
	}

}
