/*
 * Maps BatteryChargeStatus values through EnumMapping using a table of four single-byte codes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.BatteryChargeStatus;

public class BatteryChargeStatusMapping extends EnumMapping {

    public BatteryChargeStatusMapping() {
        super(BatteryChargeStatus.class, new byte[][]{new byte[]{0x00},
                new byte[]{0x01}, new byte[]{0x02}, new byte[]{0x03}});
    }
}
