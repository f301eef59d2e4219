/*
 * Describes one known tag: its tag bytes, a name key, a wire format, a length figure and a value
 * type. MisTLVValueConvert uses the format and type to choose how a value is converted.
 */
package com.pax.bertlv;

public class MisTLVInfo {
	public static enum MisTLVDataFormat{b,ans,cn,n};	//b表示二进制;ans表示ans编码;cn表示压缩数字编码;n表示数字编码
	public static enum MisTLVDataTYPE{STR, DEC, INT, BOOLEAN,Money};   //STR表示字符串,DEC表示数字,INT表示整数，BOOLEAN表示布尔类型，Money金额
	/**
	 * Package-private, and the fields are never reassigned after construction.
	 */
	MisTLVInfo(byte[] tag,String tagInfo,MisTLVDataFormat format,int len,MisTLVDataTYPE Type){
		this.tag = tag;
		this.tagInfo = tagInfo;
		this.format = format;
		this.len = len;
		this.Type = Type;
	}
	
	private byte[] tag;
	private String tagInfo;
	private MisTLVDataFormat format;
	private int len;
	private MisTLVDataTYPE Type;
	
	public byte[] getTag(){
		return tag;
	}
	
	public String getTagInfo(){
		return tagInfo;
	}
	
	public MisTLVDataFormat getFormat(){
		return format;
	}
	
	public int getLen(){
		return len;
	}
	
	public MisTLVDataTYPE getType(){
		return Type;
	}

}
