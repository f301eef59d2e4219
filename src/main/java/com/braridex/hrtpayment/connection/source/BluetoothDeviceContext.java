/*
 * Holds a Bluetooth device's name and address, and checks an address against its own list of
 * discovered entries.
 */
package com.braridex.hrtpayment.connection.source;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceContext {


    public String name = "";
    public String address = "";
    private List<BluetoothDeviceContext> discoveredDevices = new ArrayList<BluetoothDeviceContext>();

    public BluetoothDeviceContext(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Linear scan comparing addresses with equals; returns false when the list is empty.
     */
    public boolean ifAddressExist(String dAddress) {

        for (BluetoothDeviceContext devcie : discoveredDevices) {
            if (dAddress.equals(devcie.address)) {
                return true;

            }
        }
        return false;
    }
}
