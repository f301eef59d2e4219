// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosContext, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

import android.content.Context;

public class MPosContext {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
