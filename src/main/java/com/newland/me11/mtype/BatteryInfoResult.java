/*
 * Holds one battery reading, made of a raw charge-level byte array, a charge status and a USB
 * connection status. The constructor stores all three exactly as given, and the getters return
 * them without further checks.
 */
package com.newland.me11.mtype;

public class BatteryInfoResult {
    private byte[] electricBattery;
    private BatteryChargeStatus chargeStatus;
    private DeviceUsbStatus usbStatus;

    public BatteryInfoResult(byte[] electricBattery, BatteryChargeStatus chargeStatus, DeviceUsbStatus usbStatus) {
        this.electricBattery = electricBattery;
        this.chargeStatus = chargeStatus;
        this.usbStatus = usbStatus;
    }

    /**
     * 返回当前设备的供电方式
     */
    public BatteryChargeStatus getChargeStatus() {
        return chargeStatus;
    }

    /**
     * 返回当前设备的电池电量 ASC格式，0x31=10%表示10%电量，0x39=90%表示90%电量 0x50=100%表示100%电量。
     */
    public String getElectricBattery() {
        // The bytes are turned into text with the platform default charset. A null array gives
        // null here instead of an exception.
        return electricBattery != null ? new String(electricBattery) : null;
    }

    /**
     * 返回当前设备USB接口连接状态
     */
    public DeviceUsbStatus getUsbStatus() {
        return usbStatus;
    }


}
