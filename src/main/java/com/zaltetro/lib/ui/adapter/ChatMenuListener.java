/*
 * Context-menu callback that holds a SubscribeNotificationAdapter; when a menu is requested, it
 * adds no items and only logs a debug message through KFSLog.
 */
package com.zaltetro.lib.ui.adapter;

import android.view.ContextMenu;
import android.view.View;

import com.zaltetro.lib.utils.KFSLog;

class ChatMenuListener implements View.OnCreateContextMenuListener {
    final SubscribeNotificationAdapter adapter;

    ChatMenuListener(SubscribeNotificationAdapter contextAdapter) {
        adapter = contextAdapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	KFSLog.d("setOnCreateContextMenuListener");
    }

}
