/*
 * Integer error codes, all negative. The exception constructors in this package pass them on to
 * DeviceRTException, for example DEVICE_INVOKE_FAILED from DeviceInvokeException.
 */
package com.newland.me11.mtype.common;

public class ExCode {
	/**
	 * 未知错误
	 */
	public static final int UNKNOWN = -100;
	/**
	 * 设备处理超时
	 */
	public static final int PROCESS_TIMEOUT = -101;
	/**
	 * 设备已下线/设备不在线
	 */
	public static final int DEVICE_DISCONNECTED = -102;
	/**
	 * 设备调用失败
	 */
	public static final int DEVICE_INVOKE_FAILED = -103;
	/**
	 * 没有软件实现此终端的连接器
	 */
	public static final int NOT_SUPPORTED_CONNECTOR_TYPE = -104;
	/**
	 * 序列化或反序列化失败
	 */
	public static final int SERIALIZE_OR_UNSERIALIZE_FAILED = -105;

	/**
	 * EMV数据交互时发生异常
	 */
	public static final int EMV_TRANSFER_FAILED = -107;

}
