/*
 * Holds one compile-time switch, DEBUG, fixed to false.
 */
package com.newland.mobjack;

public class DebugConfig {
	
	public static final boolean DEBUG = false;
}
