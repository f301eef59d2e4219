/*
 * Long-click handler for message content that does nothing and returns false, so the event is not
 * consumed.
 */
package com.zaltetro.lib.ui.adapter;

import android.view.View;

class ChatLongClickListener implements View.OnLongClickListener {
    final ChatAdapter adapter;

    ChatLongClickListener(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

}
