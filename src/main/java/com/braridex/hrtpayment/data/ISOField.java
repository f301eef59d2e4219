/*
 * Describes one field's size, length, type, fixed flag and padding settings.
 */
package com.braridex.hrtpayment.data;

public class ISOField
{
	public int    iSize;
	public int    iLen;
	public char   cType;
	public char   cFixed;
	public char   cPadPos;
	public char   cPadChar;

	public ISOField( int iSize, int iLen, int cType, char cFixed, char cPadPos, char cPadChar )
	{
		this.iSize    = iSize;
		this.iLen     = iLen;
		// cType arrives as an int and is cast to char, keeping only its low 16 bits.
		this.cType    = (char)cType;
		this.cFixed   = cFixed;
		this.cPadPos  = cPadPos;
		this.cPadChar = cPadChar;
	}
}
