// Stand-in for the Newland ME-series SDK (not served by any registry): base of the EMV data beans.
// Each bean field marked @EmvTagDefined holds one EMV tag; setExternalInfoPackage packs the asked
// tags that are set into a BER-TLV package (for ISO 8583 field 55), in the order asked.
package com.newland.me11.mtype.module.common.emv;

import com.newland.me11.mtype.tlv.TLVPackage;
import com.newland.me11.mtype.util.ISOUtils;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.List;

public abstract class AbstractEmvPackage {

	/** Tags whose String value is text (an/ans); every other String tag is numeric (BCD). */
	private static final int[] TEXT_TAGS = {0x50, 0x8A, 0x9F12, 0x9F1E, 0x9F4E, 0xDF34};

	public TLVPackage setExternalInfoPackage(List<Integer> tags) {
		TLVPackage pkg = ISOUtils.newTlvPackage();
		for (Integer tag : tags) {
			byte[] value = valueOf(tag);
			if (value != null) {
				pkg.append(tag, value);
			}
		}
		return pkg;
	}

	private byte[] valueOf(int tag) {
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				EmvTagDefined def = f.getAnnotation(EmvTagDefined.class);
				if (def == null || def.tag() != tag) {
					continue;
				}
				try {
					f.setAccessible(true);
					return encode(tag, f.get(this));
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}

	private static byte[] encode(int tag, Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof byte[]) {
			return (byte[]) v;
		}
		if (v instanceof Byte) {
			return new byte[]{(Byte) v};
		}
		if (v instanceof Integer) {
			return new byte[]{((Integer) v).byteValue()};
		}
		String s = v.toString();
		for (int t : TEXT_TAGS) {
			if (t == tag) {
				return s.getBytes(Charset.forName("GBK"));
			}
		}
		if (tag == 0x5A) { // account number: odd length padded with F on the right
			return ISOUtils.hex2byte(s.length() % 2 == 0 ? s : s + "F");
		}
		return ISOUtils.str2bcd(s, true);
	}
}
