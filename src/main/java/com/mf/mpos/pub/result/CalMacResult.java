/*
 * Holds the eight-byte MAC value computed by the device, alongside the shared communication result
 * fields.
 */
package com.mf.mpos.pub.result;

/**Mac附加结果
 */
public class CalMacResult extends CommResult {
	public byte[] macvalue=new byte[8];
}
