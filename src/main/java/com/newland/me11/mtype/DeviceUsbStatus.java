/*
 * Tells whether a USB cable is plugged into the device.
 */
package com.newland.me11.mtype;

public enum DeviceUsbStatus {
    /**
     * USB线未连接
     */
    USB_UNPLUGGED,
    /**
     * USB线已连接状态
     */
    USB_PLUGGED,
}
