/*
 * Maps ICCardType values through EnumMapping using a table of seven single-byte codes.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardType;

public class IccCardTypeMapping extends EnumMapping {

    public IccCardTypeMapping() {
        super(ICCardType.class, new byte[][]{new byte[]{0x00},
                new byte[]{0x06}, new byte[]{0x07}, new byte[]{0x08},
                new byte[]{0x09}, new byte[]{0x0A}, new byte[]{0x0B}});
    }

}
