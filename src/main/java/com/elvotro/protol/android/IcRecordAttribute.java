/*
 * Three bare constants with no fields, told apart only by identity.
 */
package com.elvotro.protol.android;

/**
 * IC中记录类型
 */
public enum IcRecordAttribute {
	DIAN_ZHI_XIAN_JIN, TRADE_RECORD
	, QUAN_CUN_CORD
}
