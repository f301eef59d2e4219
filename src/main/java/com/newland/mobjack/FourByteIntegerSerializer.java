/*
 * An IntegerSerializer fixed at four bytes, so decode accepts only 4-byte slices.
 */
package com.newland.mobjack;

public class FourByteIntegerSerializer extends IntegerSerializer {

	public FourByteIntegerSerializer() {
		super();
		setLength(4);
	}

}
