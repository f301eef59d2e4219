/*
 * Clears the XMPP entity caps cache on every broadcast it receives, without checking the intent's
 * action.
 */
package com.zaltetro.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.xmpp.XmppEntityCapsCache;

public class KFStorageLowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		XmppEntityCapsCache.emptyCache();
    }
}
