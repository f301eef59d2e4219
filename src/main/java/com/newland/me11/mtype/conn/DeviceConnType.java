package com.newland.me11.mtype.conn;

/**
 * 设备连接类型
 *  
 */
public enum DeviceConnType {
	/**
	 * 音频输入/输出通道
	 */
	AUDIOINOUT_V100,
	/**
	 * 蓝牙
	 */
	BLUETOOTH_V100,
	/**
	 * USB
	 */
	USB_V100,
	/**
	 * Im81Connector_V100 
	 */
	IM81CONNECTOR_V100,
	/**
	 * This is the only connection type without a version suffix.
	 */
	SELFDEFINED
}
