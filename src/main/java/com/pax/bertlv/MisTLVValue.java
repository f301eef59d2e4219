/*
 * Mutable holder for one converted record: the tag bytes, the tag's name from the table and the
 * value as text. The strings start empty and the tag starts null.
 */
package com.pax.bertlv;

public class MisTLVValue {
	public MisTLVValue(){
		
	}
	
	public byte[] getTag(){
		return Tag;
	}
	
	public String getTagInfo(){
		return TagInfo;
	}
	
	public String getValue(){
		return Value;
	}
	
	public void setTag(byte[] tag){
		Tag = tag;
	}
	
	public void setTagInfo(String tagInfo){
		TagInfo = tagInfo;
	}
	
	public void setValue(String value){
		Value = value;
	}
	
	private byte[] Tag = null;
	private String TagInfo = "";
	private String Value = "";
}
