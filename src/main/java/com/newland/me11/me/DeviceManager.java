package com.newland.me11.me;

import android.content.Context;

import com.newland.me11.mtype.ConnectionCloseEvent;
import com.newland.me11.mtype.Device;
import com.newland.me11.mtype.DeviceDriver;
import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.event.DeviceEventListener;

/**
 * 设备管理接口，用来进行设备驱动的初始化，链接以及其他的设备生命周期管理
 */
public interface DeviceManager {

	/**
	 * 开始连接设备
	 */
	public void connect() throws Exception;

	/**
	 * 销毁设备
	 */
	public void destroy();

	/**
	 * 关闭设备
	 */
	public void disconnect();

	/**
	 * 获取设备
	 * 
	 * @return 设备实体
	 */
	public Device getDevice();

	/**
	 * 获取设备的连接状态
	 * 
	 * @return 设备连接状态
	 */
	public DeviceConnState getDeviceConnState();

	/**
	 * 获取底层设备驱动的主版本
	 * 
	 * @return 设备驱动主版本
	 */
	public int getDriverMajorVersion();

	/**
	 * 获取底层设备驱动版本
	 * 
	 * @return 设备驱动版本
	 */
	public int getDriverMinorVersion();

	/**
	 * 初始化设备 根据驱动类和设备链接参数， 对设备链接信息进行初始化
	 * 
	 * @param context
	 *            安卓应用context
	 * @param driverClass
	 *            得到的驱动类
	 * @param deviceConnParams
	 *            设备链接参数
	 * @param deviceEventListener
	 *            设备事件监听器
	 */
	public void init(Context context, DeviceDriver driverClass,
			DeviceConnParams deviceConnParams,
			DeviceEventListener<ConnectionCloseEvent> deviceEventListener);

	/**
	 * 初始化设备 根据驱动名称和设备链接参数， 对设备链接信息进行初始化
	 * 
	 * @param context
	 *            安卓应用context
	 * @param driverName
	 *            驱动的名称
	 * @param deviceConnParams
	 *            设备链接参数
	 * @param deviceEventListener
	 *            设备事件监听器
	 */
	public void init(Context context, String driverName,
			DeviceConnParams deviceConnParams,
			DeviceEventListener<ConnectionCloseEvent> deviceEventListener);

	/**
	 * Connection lifecycle states reported by getDeviceConnState.
	 */
	public static enum DeviceConnState {
		/**
		 * 未初始化
		 */
		NOT_INIT,
		/**
		 * 连接中
		 */
		CONNECTING,
		/**
		 * 已连接
		 */
		CONNECTED,
		/**
		 * 主动断开连接中
		 */
		DISCONNECTING,
		/**
		 * 断开连接
		 */
		DISCONNCECTED;

	}
}
