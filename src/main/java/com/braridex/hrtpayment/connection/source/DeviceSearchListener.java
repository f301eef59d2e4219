/*
 * Callbacks for Bluetooth search results, search completion, and a device connecting or
 * disconnecting.
 */
package com.braridex.hrtpayment.connection.source;

import android.bluetooth.BluetoothDevice;

public interface DeviceSearchListener {
    void discoverOneDevice(BluetoothDevice discoveredDevice);

    void discoverComplete();

    void disConnected();

    void Connected();
}
