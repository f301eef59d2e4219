/*
 * Opens a dialog for one pending friend request with an accept and a reject button. Both button
 * listeners reach the adapter's context through this listener's adapter field.
 */
package com.zaltetro.lib.ui.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.zaltetro.lib.ui.entity.KFChatEntity;

class SubscribeClickListener implements OnClickListener {

	final SubscribeNotificationAdapter adapter;
	private final KFChatEntity entity;

	SubscribeClickListener(SubscribeNotificationAdapter adapter, KFChatEntity entity) {
	    this.adapter = adapter;
		this.entity = entity;
	}
	public void onClick(View v) {

		new AlertDialog.Builder(adapter.context)
		.setMessage("请选择操作")
		.setPositiveButton("同意并添加对方为好友", new SubscribeAcceptListener(this, entity))
		.setNegativeButton("拒绝", new SubscribeRejectListener(this, entity))
		.create()
		.show();
	}
}
