/*
 * Integer processing codes. The EC_ codes are decimal values from 11 to 38, and
 * USING_STANDARD_PROCESSINGCODE is written in hex as 0x01.
 */
package com.newland.me11.mtype.common;

public class InnerProcessingCode {

	public static final	int	EC_CONSUMPTION = 11;
	public static final	int	EC_LOGGER = 14;
	public static final	int	EC_APPOINTED_LOAD = 33;
	public static final	int	EC_NOT_APPOINTED_LOAD = 34;
	public static final	int	EC_CASH_LOAD = 35;
	public static final	int	EC_CASH_UNLOAD = 36;
	public static final	int	EC_AVAILABLE_FUNDS_INQUIRY = 37;
	public static final	int	EC_CASH_LOAD_REVERSAL = 38;
	public static final int USING_STANDARD_PROCESSINGCODE = 0x01;

}
