/*
 * Maps DeviceUsbStatus values through EnumMapping using a table of two single-byte codes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.DeviceUsbStatus;

public class DeviceUsbStatusMapping extends EnumMapping {

    public DeviceUsbStatusMapping() {
        super(DeviceUsbStatus.class, new byte[][]{new byte[]{0x00},
                new byte[]{0x01}});
    }
}
