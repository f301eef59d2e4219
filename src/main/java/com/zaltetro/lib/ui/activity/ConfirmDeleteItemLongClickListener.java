/*
 * Long-press handler for list items that opens a two-button confirmation dialog built with
 * AlertDialog.Builder.
 */
package com.zaltetro.lib.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class ConfirmDeleteItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final KFMUCChatActivity activity;

	ConfirmDeleteItemLongClickListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// A null listener on the negative button means that click only dismisses the dialog.
		new AlertDialog.Builder(activity).setMessage("确定要删除此条消息？")
				.setPositiveButton("确定", new NoopDialogClickListener())
				.setNegativeButton("取消", null).create().show();
		// Returning false reports the long press as not consumed.
		return false;
	}
}
