/*
 * Values that tell whether the device is charging and, if it is, from which power source.
 */
package com.newland.me11.mtype;

public enum BatteryChargeStatus {
    /**
     * 未充电状态
     */
    UNCHARGED,
    /**
     * 正在从USB充电
     */
    CHARGE_OVER_USB,
    /**
     * 正在从快充充电器进行充电
     */
    QUICK_CHARGER_OVER_USB,
    /**
     * 正在从适配器充电
     */
    CHARGE_OVER_ADAPTER
}
