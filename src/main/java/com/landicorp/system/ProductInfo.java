package com.landicorp.system;

import android.os.Build;

/**
 * 终端产品信息。
 */
public class ProductInfo {

    /**
     * 终端型号
     */
    public static String getModel() {
        return Build.MODEL;
    }
}
