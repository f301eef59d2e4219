/*
 * Holds a flag, a value and a length for one field.
 */
package com.braridex.hrtpayment.data;

public class ISOFieldRec
{
	public char cFlag;
	public String pcVal;
	public int iLen;

	public ISOFieldRec(int cFlag, String pcVal, int iLen )
	{
		// The int flag is narrowed to char.
		this.cFlag = (char)cFlag;
		this.pcVal = pcVal;
		this.iLen  = iLen;
	}
}
