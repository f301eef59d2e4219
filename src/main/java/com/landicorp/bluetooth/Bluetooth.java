/*
 * Wraps the default Bluetooth adapter for serial-port links. bondDevice starts pairing and, when
 * asked to wait, blocks on bondLock until the device leaves BONDING; the receiver wakes it, but
 * only while registerBluetoothReceiver is in effect. createInsecureRfcommSocketToServiceRecord
 * connects an unencrypted RFCOMM socket under a timeout and hands it to the caller. The caller
 * then passes that socket to send, read and closeBluetoothSocket, and all three treat null as not
 * connected.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.poslog.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 蓝牙串口 (SPP) 通讯：配对、连接、收发、断开。
 */
public class Bluetooth {
    private static final String TAG = "landi_tag_andcomlib_Bluetooth";
    /**
     * Service UUID looked up on the remote device for every socket this class creates.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Monitor shared by bondDevice, which waits on it, and the receiver, which notifies it on each
     * bond-state broadcast.
     */
    private final Object bondLock = new Object();

    /**
     * 配对状态变化：记录日志并唤醒等待配对结果的线程
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            Log.i(TAG, "bond state " + (device == null ? null : device.getAddress()) + " -> " + state);
            // Every broadcast wakes all waiters whichever device changed; each waiter rechecks its
            // own device's state in its loop.
            synchronized (bondLock) {
                bondLock.notifyAll();
            }
        }
    };

    public Bluetooth(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Call this before bondDevice with wait true, since only this receiver wakes the waiting
     * thread; undo it with unregisterBluetoothReceiver on the same Context.
     */
    public void registerBluetoothReceiver() {
        context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void unregisterBluetoothReceiver() {
        context.unregisterReceiver(receiver);
    }

    /**
     * 配对
     *
     * @param mac  设备地址
     * @param wait 是否等到配对结束
     * @return 不等待时为配对是否已开始，等待时为是否已配对
     */
    public boolean bondDevice(String mac, boolean wait) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // An already bonded device returns true in both modes without calling createBond.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        boolean started = device.createBond();
        // If createBond reports that pairing did not start, the result is false even when wait was
        // requested.
        if (!wait || !started) {
            return started;
        }
        synchronized (bondLock) {
            // A loop rather than one wait: broadcasts for other devices and spurious wakeups leave
            // the state at BONDING, so the thread waits again, leaving only once it turns BONDED
            // or NONE.
            while (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                try {
                    bondLock.wait();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the caller, then reports the current state,
                    // which may still be BONDING and so give false.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * 以不加密的 RFCOMM 连接设备的串口服务
     *
     * @param mac     设备地址
     * @param timeout 连接超时（毫秒），超时则关闭套接字
     * @return 已连接的套接字，连接失败为 null
     */
    public BluetoothSocket createInsecureRfcommSocketToServiceRecord(String mac, int timeout) {
        final BluetoothSocket socket;
        try {
            socket = adapter.getRemoteDevice(mac).createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            Log.i(TAG, "create socket failed: " + e);
            return null;
        }
        // An ongoing discovery scan slows RFCOMM connection setup, so it is stopped first.
        adapter.cancelDiscovery();
        Timer timer = new Timer();
        // If connect is still blocking after timeout ms, closing the socket from the timer thread
        // makes connect throw, and the catch below returns null; with timeout 5000 the call
        // returns within about five seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                closeBluetoothSocket(socket);
            }
        }, timeout);
        try {
            socket.connect();
            return socket;
        } catch (IOException e) {
            Log.i(TAG, "connect " + mac + " failed: " + e);
            closeBluetoothSocket(socket);
            return null;
        } finally {
            // Cancelling on every path keeps the timer from closing a socket that connected in
            // time and ends the timer's thread.
            timer.cancel();
        }
    }

    public void closeBluetoothSocket(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.i(TAG, "close failed: " + e);
        }
    }

    /**
     * 发送数据
     *
     * @return 是否全部写出（未连接时为 false）
     */
    public boolean send(BluetoothSocket socket, byte[] data) {
        if (socket == null) {
            return false;
        }
        try {
            // Any IOException here, such as one from a closed socket, gives false.
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            Log.i(TAG, "send failed: " + e);
            return false;
        }
    }

    /**
     * 读一次数据
     *
     * @return 读到的字节数，未连接或出错时为 -1
     */
    public int read(BluetoothSocket socket, byte[] buf) {
        if (socket == null) {
            return -1;
        }
        try {
            // Blocks until data arrives and returns up to buf.length bytes; the stream's own
            // end-of-stream result is also -1, the same value used for errors.
            return socket.getInputStream().read(buf);
        } catch (IOException e) {
            Log.i(TAG, "read failed: " + e);
            return -1;
        }
    }
}
