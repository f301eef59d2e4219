package com.newland.me11.mtype.module.common.swiper;

/**
 * 当前停留刷卡页面,所有页面方法不同时调用时将刷出状态设置为1的卡后返回
 * 
 * 
 */
public enum SwiperReadModel {
	/**
	 * 刷卡页面,读取/停留一磁
	 */
	READ_FIRST_TRACK,
	/**
	 * 刷卡页面,读取/停留二磁
	 */
	READ_SECOND_TRACK,
	/**
	 * 刷卡页面,读取/停留三磁
	 */
	READ_THIRD_TRACK,
	/**
	 * 刷卡页面,读取/停留IC二磁
	 */
	READ_IC_SECOND_TRACK;
}
