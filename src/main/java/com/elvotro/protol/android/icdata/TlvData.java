/*
 * Holds one TLV element as three hex strings and converts them to bytes only on request, through
 * Util.hexStringToByteArray. The len string is stored as given and is never checked against the
 * length of value. toString joins the three strings directly: tag "9F02", len "06" and value
 * "000000000100" give "9F0206000000000100".
 */
package com.elvotro.protol.android.icdata;

import com.elvotro.android.ftf.Util;

public class TlvData {
	private String tag;
	private String len;
	private String value;
	
	public TlvData(String tag,String len,String value){
		this.tag=tag;
		this.len=len;
		this.value=value;
	}
	
	public String getLen() {
		return len;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setLen(String len) {
		this.len = len;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String tagAndValueString(){
		return tag+"       "+value;
	}
	
	public String testToString(){
		return "tag: "+tag+", len: "+len+", value: "+value;
	}
	
	/**
	 * Each part is converted on its own and then copied into a single array in tag, length, value
	 * order.
	 */
	public byte[] toByteArray(){
		byte[] tagBytes = Util.hexStringToByteArray(tag);
		byte[] lenBytes = Util.hexStringToByteArray(len);
		byte[] valueBytes = Util.hexStringToByteArray(value);
		// Offsets are cumulative: tag bytes go at 0, length bytes at tagBytes.length, and value
		// bytes right after both, so the result is exactly the sum of the three lengths.
		byte[] datas=new byte[tagBytes.length+lenBytes.length+valueBytes.length];
		System.arraycopy(tagBytes, 0, datas, 0, tagBytes.length);
		System.arraycopy(lenBytes, 0, datas, tagBytes.length, lenBytes.length);
		System.arraycopy(valueBytes, 0, datas, tagBytes.length+lenBytes.length, valueBytes.length);
		
		return datas;
	}
	
	/**
	 * Declared final, so subclasses cannot change this concatenated form.
	 */
	@Override
	public final String toString(){
		return tag+len+value;
	}
	
	public byte[] valueToByteArray(){
		return Util.hexStringToByteArray(value);
	}
}
