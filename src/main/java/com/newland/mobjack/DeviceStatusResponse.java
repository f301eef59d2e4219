/*
 * Declares a message with no request fields; its reply holds the device status. That status is the
 * battery level as raw bytes, a charge status and a USB status. The mapping classes turn the last
 * two into BatteryChargeStatus and DeviceUsbStatus values, and all three are read through getters.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.BatteryChargeStatus;
import com.newland.me11.mtype.DeviceUsbStatus;

/**
 * 终端状态 请求
 */
@MessageInfo(a = { 0x1D, 0x0C }, b = DeviceStatusResponse.DeviceStatusData.class)
public class DeviceStatusResponse extends PlainRequest {
    @Bindable
    public static class DeviceStatusData extends FinalResult {

        /**
         * The battery level stays as undecoded bytes, so callers must interpret it themselves.
         */
        @MessageField(a = "电池电量", b = 0, d = 2, e = 2, h = ByteArraySerializer.class)
        private byte[] electricBattery;

        @MessageField(a = "充电状态", b = 1, d = 1, e = 1, h = BatteryChargeStatusMapping.class)
        private BatteryChargeStatus chargeStatus;

        @MessageField(a = "USB插入状态", b = 2, d = 1, e = 1, h = DeviceUsbStatusMapping.class)
        private DeviceUsbStatus usbStatus;

        public byte[] getElectricBattery() {
            return electricBattery;
        }

        public BatteryChargeStatus getChargeStatus() {
            return chargeStatus;
        }

        public DeviceUsbStatus getUsbStatus() {
            return usbStatus;
        }
    }
}
