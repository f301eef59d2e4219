/*
 * Hands out the manager from DefaultDeviceManager.getInstance() through the DeviceManager
 * interface.
 */
package com.newland.me11.me;

import com.newland.mobjack.DefaultDeviceManager;

public class ConnUtils {

	public static final DeviceManager getDeviceManager() {
		return DefaultDeviceManager.getInstance();
	}

}
