/*
 * Accept button of the friend-request dialog. It grants the sender's subscription and requests one
 * back, using the entity's text as the contact identifier. It then deletes the request message and
 * tells KFSubscribeNotificationActivity to refresh.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.DialogInterface;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.ui.activity.KFSubscribeNotificationActivity;
import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.xmpp.XmppBuddies;

class SubscribeAcceptListener implements
		android.content.DialogInterface.OnClickListener {

	final SubscribeClickListener parent;
	private final KFChatEntity entity;

	SubscribeAcceptListener(SubscribeClickListener parent, KFChatEntity entity) {
	    this.parent = parent;
		this.entity = entity;
	}

	public void onClick(DialogInterface dialog, int which) {

		XmppBuddies.grantSubscription(entity.getText());
		XmppBuddies.requestSubscription(entity.getText());

		// The adapter's context must be a KFSubscribeNotificationActivity for the cast that
		// follows.
		KFMessageHelper.getMessageHelper(parent.adapter.context).deleteMessageById(entity.getId());
		((KFSubscribeNotificationActivity)parent.adapter.context).notifySubscribeDataChanged();
	}

}
