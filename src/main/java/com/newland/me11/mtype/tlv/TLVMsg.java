/*
 * Contract for one tag-length-value element: its parts, packed bytes and hex text.
 */
package com.newland.me11.mtype.tlv;

public interface TLVMsg {
	
	int getTag();

	byte[] getL();

	byte[] getValue();
	
	byte[] pack();
	
	String toHexString();
}
