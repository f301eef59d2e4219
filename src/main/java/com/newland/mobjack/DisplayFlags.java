/*
 * Holds one compile-time boolean switch, ENABLED, fixed at false.
 */
package com.newland.mobjack;

public class DisplayFlags {

    public static final boolean ENABLED = false;

}
