/*
 * Lists partner customers as bare enum constants with no fields or methods, so each one is known
 * only by its name and its ordinal.
 */
package com.elvotro.protol.android;

/***
 * 定义合作商
 * */
public enum Customer {
	ELVOTRO, HAN_YIN, HAN_XIN, QIAN_TUO, SEMI_FINISHED_PRODUCT, FINISHED_PRODUCT, HUI_FU, 
	RUI_YIN_XIN,JI_FU,
	MIAO_FU,ZHEN_WEI,DING_ZHI,YOU_FU_TONG,FU_YOU,HE_RONG_TONG,QIAN_JING,SHENG_ZHI,
	YI_FU,QIAN_HAI_CHUAN_QI,SHENG_XUAN,
	LE_FU,MOXICO,XIAN_DAI_JIN_RONG,
	RUI_YING,WEI_MI_FU,XING_YI_FU,KA_MENG,HONG_YANG,HAI_KE_RONG_TONG,KUAI_SHUA,HUA_SHI,YI_KA, 
	XIAN_DAI_JIN_KONG,SHENG_FU_TONG}
