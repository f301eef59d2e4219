/*
 * Pairs a key name with a byte tag and a parser for each constant, which turns tag data into a
 * string map.
 */
package com.pax.mposapi;

import java.util.Arrays;
import java.util.HashMap;

public enum EnumHashKey {
	amount("amount", new byte[] {}) {
		public HashMap<String, String> getValue(byte[] data) {
			return null;
		}
	};

	private EnumHashKey(String key, byte[] tag) {
		this.key = key;
		this.tag = tag;
	}

	private String key;

	private byte[] tag;

	/**
	 * Compares array contents, not references. When no tag matches it returns null, so callers
	 * must check the result.
	 */
	public static EnumHashKey getEnum(byte[] tag) {
		for (EnumHashKey e : EnumHashKey.values()) {
			if (Arrays.equals(e.tag, tag)) {
				return e;
			}
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	public byte[] getTag() {
		return tag;
	}

	public abstract HashMap<String, String> getValue(byte[] tag);
}
