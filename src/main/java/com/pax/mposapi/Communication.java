/*
 * Declares a single exchange that sends request bytes under a title and returns reply bytes.
 */
package com.pax.mposapi;

public interface Communication {
	
	public byte[] exchangeDataWithService(byte[] data, String strTitle)throws Exception;
}
