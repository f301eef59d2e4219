/*
 * Row click handler that hides the soft keyboard and the chat activity's options panel; it casts
 * the adapter's context to KFChatActivity.
 */
package com.zaltetro.lib.ui.adapter;

import android.view.View;

import com.zaltetro.lib.ui.activity.KFChatActivity;

class ChatHideListener implements View.OnClickListener {
	
	final ChatAdapter adapter;


	ChatHideListener(ChatAdapter adapter) {
		super();
		this.adapter = adapter;
	}



	@Override
	public void onClick(View v) {
		adapter.switchInputMode(false);
		((KFChatActivity) adapter.context).optionsPanel.setVisibility(View.GONE);
	}
}
