// Stand-in for the Elvotro reader SDK (not served by any registry): the callback of
// BLECommandController.searchDevices, written from the app's implementations.
package com.elvotro.android.bluetooth;

public interface DeviceSearchListener {
    void discoverOneDevice(DeviceInfo deviceInfo);

    void discoverComplete();
}
