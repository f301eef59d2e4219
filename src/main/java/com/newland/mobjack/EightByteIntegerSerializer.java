/*
 * An IntegerSerializer fixed at eight bytes, so decode accepts only 8-byte slices.
 */
package com.newland.mobjack;

public class EightByteIntegerSerializer extends IntegerSerializer {

	public EightByteIntegerSerializer() {
		super();
		this.setLength(8);
	}

}
