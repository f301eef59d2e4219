/*
 * Handles a tap on a chat message body. Voice clips play through the adapter's shared player and
 * existing local pictures open in an external image viewer; in every case the soft keyboard is
 * hidden afterwards.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.zaltetro.lib.ui.entity.KFMUCChatEntity;

import java.io.File;

class MucMessageClickListener implements OnClickListener {

    final MucChatAdapter adapter;
    private final KFMUCChatEntity entity;

    MucMessageClickListener(MucChatAdapter adapter, KFMUCChatEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    public void onClick(View v) {

        // Uses contains rather than endsWith, so any body with ".amr" anywhere plays as audio and
        // skips the image check.
        if(entity.getMsg().contains(".amr")){
            adapter.playAudio(entity.getMsg());
        }
        else if (!entity.getMsg().startsWith("zaltetro_location:") && (entity.getMsg().endsWith(".jpg") || entity.getMsg().endsWith(".jpeg") || entity.getMsg().endsWith(".png") || entity.getMsg().endsWith(".bmp") || entity.getMsg().endsWith(".gif"))) {
            File file = new File(entity.getMsg());
            // Nothing is opened when the path names no existing local file.
            if (file.exists()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");

                adapter.context.startActivity(intent);
            }

        }
        adapter.toggleInputMethod(false);
    }

}
