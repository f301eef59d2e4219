/*
 * Callback contract that hands an implementer a date passed as a string.
 */
package com.braridex.member.intface;

public interface Dialogable {

	void getTime(String date);
}
