/*
 * Reject button of the friend-request dialog. It denies the subscription for the contact named by
 * the entity's text, deletes the request message and asks KFSubscribeNotificationActivity to
 * refresh. Unlike accept, it requests no subscription back.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.DialogInterface;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.ui.activity.KFSubscribeNotificationActivity;
import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.xmpp.XmppBuddies;

class SubscribeRejectListener implements
android.content.DialogInterface.OnClickListener {

	final SubscribeClickListener parent;
	private final KFChatEntity entity;

	SubscribeRejectListener(SubscribeClickListener parent, KFChatEntity entity) {
	    this.parent = parent;
		this.entity = entity;
	}

	public void onClick(DialogInterface dialog, int which) {

		XmppBuddies.denySubscription(entity.getText());

		KFMessageHelper.getMessageHelper(parent.adapter.context).deleteMessageById(entity.getId());
		((KFSubscribeNotificationActivity)parent.adapter.context).notifySubscribeDataChanged();
	}

}
