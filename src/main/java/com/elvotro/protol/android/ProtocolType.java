/*
 * Two bare constants, one per protocol version, with no data attached.
 */
package com.elvotro.protol.android;

public enum ProtocolType {
	/***
	 * 3.2版本协议
	 * */
	PROTOCOL_32,
	/**
	 * 3.6版本协议
	 * */
	PROTOCOL_36
}
