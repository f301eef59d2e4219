/*
 * Routes Bluetooth system broadcasts to the listener given at construction. A discovered device,
 * the end of discovery, a link connect and a link disconnect each map to one callback, and any
 * other action is ignored.
 */
package com.braridex.hrtpayment.connection.source;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braridex.hrtpayment.connection.HYBConnectMethod;

/**
 * 蓝牙广播接收：搜索到设备、搜索结束、设备连接与断开，转给对应的连接类
 */
public class BlueToothDeviceReceiver extends BroadcastReceiver {
    /**
     * Declared as DeviceSearchListener, so the HYBConnectMethod passed to the constructor must
     * implement that interface.
     */
    private final DeviceSearchListener listener;

    public BlueToothDeviceReceiver(HYBConnectMethod listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A found broadcast with no device extra is dropped rather than passing null on.
            if (device != null) {
                listener.discoverOneDevice(device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            listener.discoverComplete();
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            listener.Connected();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            listener.disConnected();
        }
    }
}
