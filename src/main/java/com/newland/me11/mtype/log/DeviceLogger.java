package com.newland.me11.mtype.log;

/**
 * 设备日志功能
 *   
 */
public interface DeviceLogger {

	/**
	 * 打印info日志
	 * @param msg
	 * @param t
	 */
	void info(String msg, Throwable t);

	/**
	 * 打印info日志
	 * @param msg
	 */
	void info(String msg);


	/**
	 * 打印debug日志
	 * @param msg
	 * @param t
	 */
	void debug(String msg, Throwable t);

	/**
	 * 打印debug日志
	 * @param msg
	 */
	void debug(String msg);

	/**
	 * 打印warn日志
	 * @param msg
	 * @param t
	 */
	void warn(String msg, Throwable t);

	/**
	 * 打印warn日志
	 * @param msg
	 */
	void warn(String msg);


	/**
	 * 打印error日志
	 * @param msg
	 * @param t
	 */
	void error(String msg, Throwable t);

	/**
	 * 打印error日志
	 * @param msg
	 */
	void error(String msg);

}
