/*
 * On a row tap, hides the soft keyboard through the adapter and then hides the activity's
 * extendFunsLayout panel, so the adapter's context must be a KFMUCChatActivity.
 */
package com.zaltetro.lib.ui.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.zaltetro.lib.ui.activity.KFMUCChatActivity;

class MucHidePanelClickListener implements OnClickListener {

    final MucChatAdapter adapter;

    MucHidePanelClickListener(MucChatAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        adapter.toggleInputMethod(false);
        ((KFMUCChatActivity)adapter.context).extendFunsLayout.setVisibility(View.GONE);
    }

}
