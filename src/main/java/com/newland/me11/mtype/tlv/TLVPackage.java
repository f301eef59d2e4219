/*
 * Contract for an ordered collection of TLV elements. Elements can be appended, found or deleted
 * by tag or by index, walked in order, unpacked from raw bytes and packed back to bytes.
 */
package com.newland.me11.mtype.tlv;

import java.util.Enumeration;

public interface TLVPackage {
	
	void append(TLVMsg tlv);

	void append(int tag, String str);

	void append(int Tag, byte[] value);

	TLVMsg find(int tag);

	String getString(int tag);

	byte[] getValue(int tag);

	boolean hasTag(int tag);

	void deleteByTag(int tag);

	void deleteByIndex(int index);

	TLVMsg findNextTLV();

	void unpack(byte[] data);

	void unpack(byte[] data, int offset, int len);

	int findIndex(int tag);
	
	Enumeration elements();

	byte[] pack();
}
