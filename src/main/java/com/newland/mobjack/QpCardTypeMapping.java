/*
 * Registers QPCardType with EnumMapping, passing an empty code table.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPCardType;

public class QpCardTypeMapping extends EnumMapping {

    public QpCardTypeMapping() {
        super(QPCardType.class, new byte[][]{
        });
    }

}
