/*
 * Drives a Bluetooth card reader through one DeviceController kept in a field. startDiscovery
 * begins a scan, and initController stops the scan and replaces the controller for a chosen
 * address. Either connectDevice method then opens the link, so initController must run first
 * because both use the field directly. The Handler variant stores the device name in preferences
 * and reports the outcome as a message, and disconnect tears the controller down on
 * OperationTask's thread.
 */
package com.braridex.hrtpayment.connection.source;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.hrtpayment.utils.PubString;

/**
 * 新大陆蓝牙刷卡器连接：蓝牙搜索（结果由 BlueToothDeviceReceiver 广播接收）、建立控制器并连接。
 */
public class BluetoothImpl extends AbstractDevice {
    private Context context;
    private DeviceController controller = null;

    public BluetoothImpl(Context context) {
        this.context = context;
    }

    /**
     * 开始搜索蓝牙设备
     */
    public void startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // A scan that is already running is cancelled, so each call begins a fresh scan.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void stopDiscovery() {
        cancelDiscovery();
    }

    public void cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * 按蓝牙地址建立控制器，已有的连接先断开
     */
    @Override
    public void initController(String address) {
        // An ongoing scan slows a Bluetooth connection, so discovery is stopped before the new
        // controller is made.
        cancelDiscovery();
        // The old controller is disconnected before it is replaced, so its link is not left open
        // with nothing referring to it.
        if (controller != null) {
            controller.disConnect();
        }
        controller = new DeviceController(address);
    }

    /**
     * 连接设备，失败时抛出异常
     */
    public void connectDevice() {
        controller.connect();
    }

    /**
     * 连接设备，成功后保存设备名称并发送 111，失败发送 112
     */
    @Override
    public void connectDevice(Handler mainHandle, String devicename) {
        Message msg = Message.obtain();
        try {
            // Any exception from connect lands in the catch, so the preferences are written only
            // after a successful connect, and a non-null Handler gets exactly one message, success
            // or failure.
            controller.connect();
            SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(context);
            preferencesUtil.putKey("is_first_connect", "1");
            preferencesUtil.putKey("bluetoothName", devicename);
            msg.what = PubString.CONNECT_BLUETOOTH_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = PubString.CONNECT_BLUETOOTH_FAILED;
        }
        if (mainHandle != null) {
            mainHandle.sendMessage(msg);
        }
    }

    @Override
    public boolean isControllerAlive() {
        // A controller that exists but has not connected, or has dropped, counts as not alive.
        return controller != null && controller.isConnected();
    }

    @Override
    public DeviceController getController() {
        return controller;
    }

    @Override
    public void disconnect() {
        // The teardown runs on OperationTask and not on the caller's thread, so the controller may
        // still be set for a moment after this method returns.
        OperationTask.getInstance().start(new Runnable() {
            @Override
            public void run() {
                try {
                    if (controller != null) {
                        controller.disConnect();
                        controller = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
