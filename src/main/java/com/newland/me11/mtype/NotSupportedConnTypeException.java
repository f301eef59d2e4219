/*
 * Runtime exception for a connection type that does not match the device. It keeps that connection
 * type so callers can read it back.
 */
package com.newland.me11.mtype;

import com.newland.me11.mtype.common.ExCode;
import com.newland.me11.mtype.conn.DeviceConnType;

/**
 * 设备连接类型与当前设备不匹配（一般为软件缺省实现类型与当前设备的连接类型不匹配）
 * 
 */
public class NotSupportedConnTypeException extends DeviceRTException {

    private static final long serialVersionUID = 4811377852658581775L;
    private DeviceConnType notExpectedConnType;

    public NotSupportedConnTypeException(DeviceConnType notExpectConnType, String message) {
        super(ExCode.NOT_SUPPORTED_CONNECTOR_TYPE, message);
        // The constructor parameter is named notExpectConnType, but the value is stored in this
        // field.
        this.notExpectedConnType = notExpectConnType;
    }

    public DeviceConnType getNotExpectedConnType() {
        return notExpectedConnType;
    }

}
