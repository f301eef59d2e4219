/*
 * Click handler for one chat entry's content that branches on the entry's text. A text containing
 * .amr anywhere is played through the adapter. A location prefix shows a not-supported toast. An
 * image path that exists on disk opens in an external viewer through ACTION_VIEW. Afterwards the
 * keyboard is always hidden through switchInputMode(false).
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.entity.KFChatEntity;

import java.io.File;

class ChatClickListener implements View.OnClickListener {
	
	private final KFChatEntity entity;
	final ChatAdapter adapter;

	ChatClickListener(ChatAdapter adapter, KFChatEntity entity) {
		super();
		this.adapter = adapter;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		if (entity.getText().contains(".amr")) {//为语音文件     
			adapter.playAudio(entity.getText());
			
		} else if (entity.getText().startsWith("zaltetro_location:")) {
			KFMainService.displayToast("暂未支持地理位置", null, false);
		} else if (entity.getText().endsWith(".jpg") || entity.getText().endsWith(".jpeg") || entity.getText().endsWith(".png") || entity.getText().endsWith(".bmp") || entity.getText().endsWith(".gif")) {
			File f = new File(entity.getText());
    		// Only a file that exists is opened; a missing path does nothing here.
    		if(f != null && f.exists())
    		{
    		    Intent i = new Intent();
    		    i.setAction(android.content.Intent.ACTION_VIEW);
    		    i.setDataAndType(Uri.fromFile(f), "image/*");
    		    adapter.context.startActivity(i);
    		}
		}
		
		adapter.switchInputMode(false);
		
	}
}
