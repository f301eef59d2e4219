/*
 * Creates Channels: it reports which DeviceConnType values it handles and opens a Channel from an
 * Android Context and connection parameters.
 */
package com.newland.mobjack;

import android.content.Context;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;

public interface ChannelFactory {
    public DeviceConnType[] getSupportedConnTypes();

    public Channel openChannel(Context context, DeviceConnParams connParams) throws Exception;
}
