package com.newland.me11.mtype.conn;

import java.util.Set;

/**
 * 指定设备连接参数
 *   
 */
public interface DeviceConnParams {

	/**
	 * 获取连接设备名参数，如：串口为 ttyS3 USB为"8087:0801"等
	 * 
	 * @return 结果：连接设备名参数
	 */
	String getParam(String key);

	/**
	 * 获取所有配置参数的KEY
	 * 
	 * @return 结果：获取所有配置参数的KEY
	 */
	Set<String> getParamKeys();

	/**
	 * 获取连接类型
	 * 
	 * @return 结果：连接类型
	 */
	DeviceConnType getConnectType();

}
