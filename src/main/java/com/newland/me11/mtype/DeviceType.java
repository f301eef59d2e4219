package com.newland.me11.mtype;

/**
 * UNKNOWN stays last as the fallback for an unrecognised model; insert new models before it.
 */
public enum DeviceType {

    /**
     * ME30 终端
     */
	ME30,
	
    /**
     * ME31 终端
     */
	ME31,
	
    /**
     * ME11 终端
     */
	ME11,
	
    /**
     * IM81 密码模块
     */
	IM81,

    /**
     * ME30S 终端
     */
	ME30S,
	
    /**
     * ME30C 终端
     */
	ME30C,
	
    /**
     * ME31_NEW 终端
     */
	ME31_NEW,
	
    /**
     * 未定义或无法确定的终端型号
     */
	UNKNOWN;
	

}
