/*
 * Registers QPKeyMode with EnumMapping, passing an empty code table.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;

public class QpKeyModeMapping extends EnumMapping {

    public QpKeyModeMapping() {
        super(QPKeyMode.class, new byte[][]{
        });
    }

}
