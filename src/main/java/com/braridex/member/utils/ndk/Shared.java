/*
 * Holds the standard Base64 alphabet and its padding character for package-level use.
 */
package com.braridex.member.utils.ndk;

class Shared
{
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char pad = '=';

}
