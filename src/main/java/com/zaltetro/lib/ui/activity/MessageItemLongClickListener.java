package com.zaltetro.lib.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zaltetro.lib.ui.entity.KFMUCChatEntity;

class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final KFMUCChatActivity activity;

	MessageItemLongClickListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int index, long id) {
		// Subtracts 1 from the row index, assuming one header row above the messages; index 0
		// would give -1.
		final int position = index - 1;
		KFMUCChatEntity entity = activity.messages.get(position);
		// Images, locations and voice messages cannot be copied, only deleted
		if (entity.getMsg().startsWith("<img") 
				|| entity.getMsg().startsWith("zaltetro_location:")
				|| entity.getMsg().endsWith(".amr")
				|| entity.getMsg().endsWith(".jpg")
				|| entity.getMsg().endsWith(".jpeg")
				|| entity.getMsg().endsWith(".png")
				|| entity.getMsg().endsWith(".bmp")
				|| entity.getMsg().endsWith(".gif")) {
			new AlertDialog.Builder(activity).setMessage("请选择操作")
					.setPositiveButton("删除内容", new DeleteOnlyClickListener(this,position))
					.setNegativeButton("取消", null).create().show();			
		} else {
		new AlertDialog.Builder(activity).setMessage("请选择操作")
				.setPositiveButton("复制内容", new CopyMessageClickListener(this, position))
				.setNeutralButton("删除内容", new DeleteMessageClickListener(this,position))
				.setNegativeButton("取消", null).create().show();
				}
		// Returning false leaves the long click unconsumed.
		return false;
	}
}
