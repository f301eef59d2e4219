package com.braridex.hrtpayment.connection.bluetooth;

import android.content.Context;

import com.braridex.hrtpayment.connection.HYBConnectMethod;

/***
 * M60 蓝牙刷卡器。工程中没有该型号的驱动包，全部使用基类的默认处理（设备不会连接）。
 */
public class M60BluetoothConnectMethod extends HYBConnectMethod {

    public M60BluetoothConnectMethod(Context context) {
        super(context);
    }
}
