package com.braridex.hrtpayment.connection.source;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a hex string of BER-TLV elements into {@link TLV} nodes. A tag whose first byte has the
 * constructed bit (0x20) set is parsed again into its children (isNested, tlvList).
 */
public class TLVParser {

	public static List<TLV> parse(String hex) {
		List<TLV> list = new ArrayList<TLV>();
		if (hex == null) {
			return list;
		}
		hex = hex.toUpperCase();
		int i = 0;
		// Each element needs at least a tag byte and a length byte (4 hex chars); a shorter tail
		// is silently ignored.
		while (i + 4 <= hex.length()) {
			int start = i;
			// Non-hex input throws NumberFormatException here or where the length is read.
			int first = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// When the low five bits are all set, the tag continues into the next bytes, e.g.
			// "9F26" is a two-byte tag.
			if ((first & 0x1F) == 0x1F) {
				// subsequent tag bytes follow while bit 8 is set
				while (i + 2 <= hex.length()) {
					int b = Integer.parseInt(hex.substring(i, i + 2), 16);
					i += 2;
					if ((b & 0x80) == 0) {
						break;
					}
				}
			}
			String tag = hex.substring(start, i);
			if (i + 2 > hex.length()) {
				throw new IllegalArgumentException("TLV length missing after tag " + tag);
			}
			int lenStart = i;
			int len = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			// Bytes 0x81 to 0xFF count the length bytes that follow, e.g. "8201F4" means two bytes
			// giving 0x01F4 = 500.
			if (len > 0x80) {
				int n = len & 0x7F;
				if (i + 2 * n > hex.length()) {
					throw new IllegalArgumentException("TLV length truncated for tag " + tag);
				}
				len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
				i += 2 * n;
			}
			if (i + 2 * len > hex.length()) {
				throw new IllegalArgumentException("TLV value truncated for tag " + tag);
			}
			TLV tlv = new TLV();
			tlv.tag = tag;
			// Holds the encoded length bytes as hex (e.g. "8201F4"), not the decoded value.
			tlv.length = hex.substring(lenStart, i);
			tlv.value = hex.substring(i, i + 2 * len);
			i += 2 * len;
			if ((first & 0x20) != 0) {
				tlv.isNested = true;
				// Children follow the same rules, so a malformed child makes the whole parse
				// throw.
				tlv.tlvList = parse(tlv.value);
			}
			list.add(tlv);
		}
		return list;
	}

	/** Depth-first search for the first element with the given tag; null when absent. */
	public static TLV searchTLV(List<TLV> list, String tag) {
		if (list == null || tag == null) {
			return null;
		}
		for (TLV tlv : list) {
			// Matching ignores case; parse stores tags upper-case.
			if (tag.equalsIgnoreCase(tlv.tag)) {
				return tlv;
			}
			if (tlv.isNested) {
				TLV found = searchTLV(tlv.tlvList, tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
