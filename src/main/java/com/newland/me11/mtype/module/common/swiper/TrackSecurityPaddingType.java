package com.newland.me11.mtype.module.common.swiper;

/**
 * 磁道加密填充方式
 * 
 * 
 */
public enum TrackSecurityPaddingType {
	/**
	 * 无填充
	 */
	NONE,
	/**
	 * 标准模式
	 */
	STANDARD_MODEL;
}
