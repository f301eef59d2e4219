package com.zaldalia.p27.lib.model;

/**
 * 一个TLV数据元：tag(一或两个字节)、长度、值(十六进制字符串)。
 */
public class TLVModel {
	private char tag;
	private char tag2;
	private int tLen;
	private int len;
	private String value;

	public TLVModel(char tag, char tag2, int tLen, int len, String value) {
		this.tag = tag;
		this.tag2 = tag2;
		this.tLen = tLen;
		this.len = len;
		this.value = value;
	}

	/** tag的第一个字节 */
	public char getTag() {
		return tag;
	}

	/** tag的第二个字节(单字节tag时为0) */
	public char getTag2() {
		return tag2;
	}

	/** tag所占字节数：1或2 */
	public int getTLen() {
		return tLen;
	}

	/** 值的字节数 */
	public int getLen() {
		return len;
	}

	/** 值，十六进制字符串 */
	public String getValue() {
		return value;
	}
}
