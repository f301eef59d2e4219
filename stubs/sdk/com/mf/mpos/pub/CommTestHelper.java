// Stand-in for the MF (MoFang) reader SDK (not served by any registry): link test behind
// Controler.test. Connects to the address on a worker thread, exchanges one test frame and logs
// the outcome.
package com.mf.mpos.pub;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.result.CommTestResult;
import com.mf.mpos.pub.result.ConnectPosResult;

public class CommTestHelper {
    private static final String TAG = "CommTestHelper";

    public static void test(Context context, final String address) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectPosResult c = Controler.connectPos(address);
                Log.i(TAG, "connect " + address + " " + c.bConnected);
                if (c.bConnected) {
                    byte[] data = new byte[32];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) i;
                    }
                    CommTestResult r = Controler.CommTest(data, data.length, 5000);
                    Log.i(TAG, "comm test " + r.commResult.toDisplayName());
                }
            }
        }).start();
    }
}
