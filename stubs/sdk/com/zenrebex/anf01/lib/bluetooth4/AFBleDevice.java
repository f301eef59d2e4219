// Stand-in for the AnFu reader SDK (not served by any registry): a Bluetooth device found by the scan.
package com.zenrebex.anf01.lib.bluetooth4;

public class AFBleDevice {
    private final String deviceName;
    private final String address;

    public AFBleDevice(String deviceName, String address) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }
}
