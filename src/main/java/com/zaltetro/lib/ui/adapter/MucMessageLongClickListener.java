/*
 * Long-press handler for message bodies that returns false without acting, leaving the press
 * unconsumed for the view's default handling.
 */
package com.zaltetro.lib.ui.adapter;

import android.view.View;
import android.view.View.OnLongClickListener;

class MucMessageLongClickListener implements OnLongClickListener {

    final MucChatAdapter adapter;

    MucMessageLongClickListener(MucChatAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onLongClick(View v) {
        return false;
    }

}
