/*
 * Contract for a device source: build a controller by name, connect it, check and expose it, then
 * disconnect.
 */
package com.braridex.hrtpayment.connection.source;

import android.os.Handler;

public abstract class AbstractDevice {
    public abstract  void initController(String devicename);
    public abstract  void connectDevice(Handler mainHandle,String devicename);
    public abstract boolean isControllerAlive();
    public abstract DeviceController getController();
    public  abstract void disconnect();
}
