/*
 * An IntegerSerializer fixed at two bytes, so decode accepts only 2-byte slices.
 */
package com.newland.mobjack;

public class TwoByteIntegerSerializer extends IntegerSerializer {

	public TwoByteIntegerSerializer() {
		super();
		this.setLength(2);
	}

}
