/*
 * Names of platform system services; K21ConnectFactory looks up K21_SERVICE.
 */
package com.newland.mobjack;

public class ServiceNames {
	public static final String K21_SERVICE = "k21_service";
	public static final String UART3_SERVICE = "uart3_service";
	public static final String NL_MODEM = "nlModem";
}
