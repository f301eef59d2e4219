/*
 * Holds one tag-length-value entry as strings, with child entries in tlvList.
 */
package com.braridex.hrtpayment.connection.source;

import java.util.List;

public class TLV {
	public String tag;
	public String length;
	public String value;
	public boolean isNested;
	public List<TLV> tlvList;
}
