package com.newland.me11.mtype.event;

/**
 * 设备事件抽象接口
 *   
 */
public interface DeviceEvent {
	/**
	 * 获取事件名称
	 * 
	 * @return eventName 事件名称
	 */
	String getEventName();

	/**
	 * 获取事件时间戳
	 * 
	 * @return 事件时间戳
	 */
	long timestamp();
}
