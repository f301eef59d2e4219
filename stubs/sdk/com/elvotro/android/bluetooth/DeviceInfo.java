// Stand-in for the Elvotro reader SDK (not served by any registry): a device found by
// BLECommandController.searchDevices. Written from the app's use: public fields name and identifier
// (the Bluetooth address that openDevice takes).
package com.elvotro.android.bluetooth;

public class DeviceInfo {
    public String name;
    public String identifier;

    public DeviceInfo(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
    }
}
