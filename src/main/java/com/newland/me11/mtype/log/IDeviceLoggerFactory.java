/*
 * Pluggable source of named loggers, installed through DeviceLoggerFactory.init.
 */
package com.newland.me11.mtype.log;

/**
 * 日志抽象接口
 *   
 */
public interface IDeviceLoggerFactory {
    DeviceLogger getLogger(String name);
}
