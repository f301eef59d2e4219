package com.newland.me11.mtype.util;

import com.newland.me11.mtype.tlv.TLVMsg;
import com.newland.me11.mtype.tlv.TLVPackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Conversions between strings, hex, BCD and integers (ISO 8583 style), and a BER-TLV package.
 */
public class ISOUtils {

	/** Hex string to bytes; an odd length is read as if a leading '0' were there. */
	public static byte[] hex2byte(String s) {
		if (s.length() % 2 != 0) {
			s = "0" + s;
		}
		byte[] d = new byte[s.length() / 2];
		for (int i = 0; i < d.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex string: " + s);
			}
			d[i] = (byte) ((hi << 4) | lo);
		}
		return d;
	}

	/** Bytes to upper-case hex. */
	public static String hexString(byte[] b) {
		if (b == null) {
			return null;
		}
		return hexString(b, 0, b.length);
	}

	public static String hexString(byte[] b, int offset, int len) {
		StringBuilder d = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len; i++) {
			d.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0x0F, 16)));
			d.append(Character.toUpperCase(Character.forDigit(b[i] & 0x0F, 16)));
		}
		return d.toString();
	}

	/**
	 * Digits to packed BCD. An odd count is padded with a 0 nibble on the left (padLeft) or on the
	 * right.
	 */
	public static byte[] str2bcd(String s, boolean padLeft) {
		int len = s.length();
		byte[] d = new byte[(len + 1) >> 1];
		int start = ((len & 1) == 1 && padLeft) ? 1 : 0;
		for (int i = start; i < len + start; i++) {
			int digit = Character.digit(s.charAt(i - start), 16);
			if (digit < 0) {
				throw new IllegalArgumentException("not a BCD digit string: " + s);
			}
			d[i >> 1] |= digit << ((i & 1) == 1 ? 0 : 4);
		}
		return d;
	}

	/**
	 * Packed BCD to digits. len is the number of digits; for an odd len the pad nibble is the first
	 * one (padLeft) or the last one. A nibble D reads as '=' (track 2 separator).
	 */
	public static String bcd2str(byte[] b, int offset, int len, boolean padLeft) {
		StringBuilder d = new StringBuilder(len);
		int start = ((len & 1) == 1 && padLeft) ? 1 : 0;
		for (int i = start; i < len + start; i++) {
			int shift = (i & 1) == 1 ? 0 : 4;
			char c = Character.forDigit((b[offset + (i >> 1)] >> shift) & 0x0F, 16);
			if (c == 'd') {
				c = '=';
			}
			d.append(Character.toUpperCase(c));
		}
		return d.toString();
	}

	/** Left-pads s with c to len characters; a longer s is an error. */
	public static String padleft(String s, int len, char c) {
		s = s.trim();
		if (s.length() > len) {
			throw new IllegalArgumentException("invalid len " + s.length() + "/" + len);
		}
		StringBuilder d = new StringBuilder(len);
		for (int fill = len - s.length(); fill > 0; fill--) {
			d.append(c);
		}
		d.append(s);
		return d.toString();
	}

	/** value as a len-digit number in packed BCD. */
	public static byte[] intToBCD(int value, int len, boolean padLeft) {
		return str2bcd(padleft(Integer.toString(value), len, '0'), padLeft);
	}

	/** value as len bytes, most significant first when bigEndian. */
	public static byte[] intToBytes(int value, int len, boolean bigEndian) {
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++) {
			byte v = (byte) (value >>> (8 * i));
			if (bigEndian) {
				d[len - 1 - i] = v;
			} else {
				d[i] = v;
			}
		}
		return d;
	}

	public static byte[] packIntToBytes(int value, int len, boolean bigEndian) {
		return intToBytes(value, len, bigEndian);
	}

	/** Reads len bytes at offset as an unsigned integer, most significant first when bigEndian. */
	public static int unPackIntFromBytes(byte[] data, int offset, int len, boolean bigEndian) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			int b = data[offset + (bigEndian ? i : len - 1 - i)] & 0xFF;
			v = (v << 8) | b;
		}
		return v;
	}

	public static TLVPackage newTlvPackage() {
		return new BerTlvPackage();
	}

	/** One BER-TLV element. */
	static class BerTlv implements TLVMsg {
		private final int tag;
		private final byte[] value;

		BerTlv(int tag, byte[] value) {
			this.tag = tag;
			this.value = value == null ? new byte[0] : value;
		}

		@Override
		public int getTag() {
			return tag;
		}

		@Override
		public byte[] getL() {
			int len = value.length;
			if (len < 0x80) {
				return new byte[]{(byte) len};
			} else if (len <= 0xFF) {
				return new byte[]{(byte) 0x81, (byte) len};
			}
			return new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len};
		}

		@Override
		public byte[] getValue() {
			return value;
		}

		@Override
		public byte[] pack() {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] t = tagBytes(tag);
			os.write(t, 0, t.length);
			byte[] l = getL();
			os.write(l, 0, l.length);
			os.write(value, 0, value.length);
			return os.toByteArray();
		}

		@Override
		public String toHexString() {
			return hexString(pack());
		}

		static byte[] tagBytes(int tag) {
			if (tag > 0xFFFF) {
				return intToBytes(tag, 3, true);
			} else if (tag > 0xFF) {
				return intToBytes(tag, 2, true);
			}
			return new byte[]{(byte) tag};
		}
	}

	/** An ordered list of BER-TLV elements (primitive; a constructed value is kept as bytes). */
	static class BerTlvPackage implements TLVPackage {
		private final List<TLVMsg> tags = new ArrayList<TLVMsg>();
		private int nextIndex = 0;

		@Override
		public void append(TLVMsg tlv) {
			tags.add(tlv);
		}

		@Override
		public void append(int tag, String str) {
			append(tag, hex2byte(str));
		}

		@Override
		public void append(int tag, byte[] value) {
			tags.add(new BerTlv(tag, value));
		}

		@Override
		public TLVMsg find(int tag) {
			int i = findIndex(tag);
			return i < 0 ? null : tags.get(i);
		}

		@Override
		public String getString(int tag) {
			TLVMsg m = find(tag);
			return m == null ? null : hexString(m.getValue());
		}

		@Override
		public byte[] getValue(int tag) {
			TLVMsg m = find(tag);
			return m == null ? null : m.getValue();
		}

		@Override
		public boolean hasTag(int tag) {
			return findIndex(tag) >= 0;
		}

		@Override
		public void deleteByTag(int tag) {
			int i = findIndex(tag);
			if (i >= 0) {
				tags.remove(i);
			}
		}

		@Override
		public void deleteByIndex(int index) {
			tags.remove(index);
		}

		@Override
		public TLVMsg findNextTLV() {
			if (nextIndex >= tags.size()) {
				return null;
			}
			return tags.get(nextIndex++);
		}

		@Override
		public void unpack(byte[] data) {
			unpack(data, 0, data.length);
		}

		@Override
		public void unpack(byte[] data, int offset, int len) {
			int i = offset;
			int end = offset + len;
			while (i < end) {
				int first = data[i] & 0xFF;
				if (first == 0x00 || first == 0xFF) { // padding between elements
					i++;
					continue;
				}
				int tag = first;
				i++;
				if ((first & 0x1F) == 0x1F) {
					do {
						if (i >= end) {
							throw new IllegalArgumentException("bad TLV tag at " + i);
						}
						tag = (tag << 8) | (data[i] & 0xFF);
					} while ((data[i++] & 0x80) == 0x80);
				}
				if (i >= end) {
					throw new IllegalArgumentException("bad TLV length at " + i);
				}
				int l = data[i++] & 0xFF;
				if ((l & 0x80) == 0x80) {
					int n = l & 0x7F;
					if (n == 0 || n > 3 || i + n > end) {
						throw new IllegalArgumentException("bad TLV length at " + i);
					}
					l = unPackIntFromBytes(data, i, n, true);
					i += n;
				}
				if (i + l > end) {
					throw new IllegalArgumentException("TLV value of tag " + Integer.toHexString(tag) + " runs past the data");
				}
				byte[] v = new byte[l];
				System.arraycopy(data, i, v, 0, l);
				i += l;
				tags.add(new BerTlv(tag, v));
			}
		}

		@Override
		public int findIndex(int tag) {
			for (int i = 0; i < tags.size(); i++) {
				if (tags.get(i).getTag() == tag) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Enumeration elements() {
			return Collections.enumeration(tags);
		}

		@Override
		public byte[] pack() {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			for (TLVMsg m : tags) {
				byte[] p = m.pack();
				os.write(p, 0, p.length);
			}
			return os.toByteArray();
		}
	}
}
