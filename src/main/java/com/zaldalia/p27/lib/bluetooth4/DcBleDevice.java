/*
 * Serializable holder describing a Bluetooth device's name, address and signal strength, all kept
 * as strings. The three-argument constructor fills them in one step, and the setters allow filling
 * them one by one after the empty constructor.
 */
package com.zaldalia.p27.lib.bluetooth4;

import java.io.Serializable;

/**
 * 描述：蓝牙的设备的信息实体类
 *
 */
public class DcBleDevice implements Serializable{
	private static final long serialVersionUID = -8395384722813322207L;
	private String deviceName;
	private String mRssi;//信号量
	private String address;//地址
	
	public DcBleDevice()
	{}
	
	public DcBleDevice(String name,String addr,String rssi)
	{
		this.deviceName = name;
		this.address = addr;
		this.mRssi = rssi;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getmRssi() {
		return mRssi;
	}

	public void setmRssi(String mRssi) {
		this.mRssi = mRssi;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
