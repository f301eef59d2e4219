/*
 * Broadcast receiver that turns incoming chat messages into entries in the activity's group chat
 * list. A groupchat message from this room is added as received with its nick. A message whose
 * full sender equals the user's own username is added as sent. Anything else only triggers a
 * vibration.
 */
package com.zaltetro.lib.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.zaltetro.lib.ui.entity.KFMUCChatEntity;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFUtils;

import org.jivesoftware.smack.util.StringUtils;

class GroupMessageReceiver extends BroadcastReceiver {
	final KFMUCChatActivity activity;

	GroupMessageReceiver(KFMUCChatActivity activity) {
		this.activity = activity;
	}

public void onReceive(Context context, final Intent intent) {

	String from = intent.getStringExtra("from"); 
	// The bare address drops the resource part, so it can be compared with the room JID.
	String bareFrom = StringUtils.parseBareAddress(from);
	String messageBody = intent.getStringExtra("body");
	String nick = intent.getStringExtra("nick");
	String type = intent.getStringExtra("type");
	KFSLog.d("body:"+messageBody+" from:"+bareFrom);
	// Both the room match and the "groupchat" type are needed; the type is checked only when the
	// room matches.
	if (activity.groupJid.equals(bareFrom) && type.equals("groupchat")){
		KFMUCChatEntity entity = new KFMUCChatEntity();
		entity.setTime(KFUtils.getDate());
		entity.setNick(nick);
		// A send flag of 0 marks the entry as received.
		entity.setSend(0);
		entity.setMsg(messageBody);
		activity.messages.add(entity);
		activity.messageAdapter.notifyDataSetChanged();
		// Selecting the last row scrolls the list to the newest message.
		activity.messageList.setSelection(activity.messageList.getCount() - 1);
	}
	else{
		// This compares the full from value, not the bare address, with the stored username.
		if (from.equals(activity.settingsManager.getUsername())){
			KFMUCChatEntity entity = new KFMUCChatEntity();
			entity.setTime(KFUtils.getDate());
			// A send flag of 1 marks the entry as the user's own; no nick is set.
			entity.setSend(1);
			entity.setMsg(messageBody);
			activity.messages.add(entity);
			activity.messageAdapter.notifyDataSetChanged();
			activity.messageList.setSelection(activity.messageList.getCount() - 1);
		}
		else{
		// Message for another conversation: notify with a short vibration
		activity.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern values are off and on times in milliseconds: wait 100, vibrate 400; repeat index
		// -1 plays it once.
		long[] pattern = { 100L, 400L};
		activity.vibrator.vibrate(pattern, -1);
		}
	}
}
}
