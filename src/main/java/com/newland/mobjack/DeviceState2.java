/*
 * Four device states, from not yet initialized through prepared and busy to closed.
 */
package com.newland.mobjack;

public enum DeviceState2 {
	NOT_INIT, PREPARED, BUSY, CLOSED,
}
