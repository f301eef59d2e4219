/*
 * Card kinds that openSICNCCardReader can be asked to open.
 */
package com.newland.me11.mtype.module.common.cardreader;

/**
 * 卡类型
 *   
 */
public enum OpenCardType {
	SWIPER,
	/**
	 * IC卡
	 */
	ICCARD,
	/**
	 * 非接卡
	 */
	NCCARD,

	/**
	 * 81卡
	 */
	IM81,

	ACARD,

	BCARD,

	M1CARD
}
