/*
 * Driver that creates ME11Device objects and offers a single transport: an audio channel factory.
 * The factory sits in a static list that is filled once at class load and shared by every driver
 * instance. The keep-alive strategy it returns depends on the connection type in the parameters.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.AudioChannelFactory;
import com.newland.mobjack.ChannelFactory;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.KeepAliveStrategy;

import java.util.ArrayList;
import java.util.List;

public class ME11Driver extends AbstractMESeriesDriver {
    private static final List<ChannelFactory> transports = new ArrayList<ChannelFactory>();

    static {
        transports.add(new AudioChannelFactory(getDriverContext()));
    }

    @Override
    protected AbstractDevice createDevice(DeviceChannel deviceChannel) {
        return new ME11Device(deviceChannel);
    }

    @Override
    protected KeepAliveStrategy createKeepAliveStrategy(DeviceConnParams connParams) {
        // AUDIOINOUT_V100 gets a DefaultME3xKeepAliveStrategy built with 12; every other
        // connection type gets one built with 3.
        if (connParams.getConnectType() == DeviceConnType.AUDIOINOUT_V100) {
            return new DefaultME3xKeepAliveStrategy(12);
        } else {
            return new DefaultME3xKeepAliveStrategy(3);
        }
    }

    @Override
    protected List<ChannelFactory> getTransports() {
        return transports;
    }
}
