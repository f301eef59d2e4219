/*
 * Holds a single compile-time build switch, set to true.
 */
package com.landicorp.robert.config;

public final class BuildFlags {
	public static final boolean enabled = true;
}
