/*
 * Maps DispType values through EnumMapping using a table of two single-byte codes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.lcd.DispType;

public class DispTypeMapping extends EnumMapping {

    public DispTypeMapping() {
        super(DispType.class,
                new byte[][]{new byte[]{0x00},
                        new byte[]{0x01}});
    }

}
