/*
 * Runtime exception for failures in EMV operations; both constructors pass error code -107 to
 * DeviceRTException, with the message and an optional cause.
 */
package com.newland.me11.mtype.module.common.emv;

import com.newland.me11.mtype.DeviceRTException;

/**
 * EMV类相关操作中的可能抛出的异常类，这是一个运行时异常类
 */
public class EmvTransferException extends DeviceRTException {
    private static final long serialVersionUID = -8492655873479448851L;
    
    public EmvTransferException(String msg) {
        super(-107, msg);
    }
    
    public EmvTransferException(String msg, Throwable t) {
        super(-107, msg, t);
    }
    
}
