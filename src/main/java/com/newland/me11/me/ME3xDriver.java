/*
 * Driver that creates ME3xDevice objects and offers Bluetooth and audio transports. They come from
 * a static list filled once at class load and shared by every instance. Its keep-alive choice is
 * the same as in ME30Driver and ME11Driver.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.AudioChannelFactory;
import com.newland.mobjack.BluetoothChannelFactory;
import com.newland.mobjack.ChannelFactory;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.KeepAliveStrategy;

import java.util.ArrayList;
import java.util.List;

public class ME3xDriver extends AbstractMESeriesDriver {

    private static final List<ChannelFactory> transports = new ArrayList<ChannelFactory>();

    static {
        // Bluetooth precedes audio in the list that getTransports returns.
        transports.add(new BluetoothChannelFactory(getDriverContext()));
        transports.add(new AudioChannelFactory(getDriverContext()));
    }

    @Override
    protected AbstractDevice createDevice(DeviceChannel deviceChannel) {
        return new ME3xDevice(deviceChannel);
    }


    @Override
    protected KeepAliveStrategy createKeepAliveStrategy(DeviceConnParams connParams) {
        // AUDIOINOUT_V100 connections get a strategy built with 12; all others get one built with
        // 3.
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
