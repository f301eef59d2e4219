/*
 * Dialog click handler that deletes a group chat's stored history and empties the on-screen
 * message list.
 */
package com.zaltetro.lib.ui.activity;

import android.content.DialogInterface;

import com.zaltetro.lib.db.ChatHistoryDb;

class ClearHistoryClickListener implements DialogInterface.OnClickListener {
	final KFMUCChatActivity activity;

	ClearHistoryClickListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface v, int id) {
		// The history key is chatName joined to a fixed conference domain suffix.
		ChatHistoryDb.getInstance(activity.
				getApplicationContext()).deleteChatHistory(activity.chatName+"@conference.helpdesk.example");
        // The list is cleared in memory and the adapter is notified, so the view matches the
        // emptied store.
        activity.messages.clear();
        activity.messageAdapter.notifyDataSetChanged();
	}
}
