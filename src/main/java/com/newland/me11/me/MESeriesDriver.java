/*
 * Driver that creates MESeriesDevice objects over a Bluetooth-only transport list and supplies a
 * fixed keep-alive policy as an inner class. The policy polls the channel with a key-input
 * request. For a reset command it sends the same empty SerializableMessage that
 * MESeriesDevice.reset uses.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.mobjack.KeyInputRequest;
import com.newland.mobjack.SerializableMessage;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.AbstractDeviceDriver;
import com.newland.mobjack.BluetoothChannelFactory;
import com.newland.mobjack.Channel;
import com.newland.mobjack.ChannelFactory;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.KeepAliveStrategy;

import java.util.ArrayList;
import java.util.List;

public class MESeriesDriver extends AbstractDeviceDriver {
    /**
     * Static and built once at class load, so every driver instance returns the same list.
     */
    private static final List<ChannelFactory> transports = new ArrayList<ChannelFactory>();

    static {
        transports.add(new BluetoothChannelFactory(getDriverContext()));
    }

    @Override
    public AbstractDevice createDevice(DeviceChannel deviceChannel) {
        return new MESeriesDevice(deviceChannel);
    }

    @Override
    protected KeepAliveStrategy createKeepAliveStrategy(DeviceConnParams params) {
        return new MESeriesKeepAliveStrategy();
    }


    @Override
    public List<ChannelFactory> getTransports() {
        return transports;
    }


    /**
     * Non-static inner class with a private constructor, so only the enclosing driver creates it,
     * through createKeepAliveStrategy. Each call there yields a new instance.
     */
    class MESeriesKeepAliveStrategy implements KeepAliveStrategy {

        private MESeriesKeepAliveStrategy() {}

        @Override
        public int exchangeKeepAlive(Channel channel) throws Exception {
            if (channel != null) {
                // The key-input request waits up to getKeepAliveInterval(), 300, for a reply. The
                // key code is returned only on success; a null channel, a null reply or an
                // unsuccessful reply all give -1.
                KeyInputRequest.KeyInputResult resp = (KeyInputRequest.KeyInputResult) channel.exchange(new KeyInputRequest(), getKeepAliveInterval());
                return resp == null ? -1 : (resp.isSuccess() ? resp.getKeyCode() : -1);
            } else {
                return -1;
            }

        }

        @Override
        public boolean shouldReconnect() {
            return false;
        }

        @Override
        public void sendResetCommand(Channel channel) throws Exception {
            if (channel != null) {
                // Sent with getResponseTimeout(), 2000; a null channel is skipped without error.
                channel.exchange(new SerializableMessage(), getResponseTimeout());
            }
        }

        @Override
        public boolean isAutoReconnect() {
            return true;
        }

        @Override
        public long getConnectTimeout() {
            return 3 * 1000L;
        }

        @Override
        public long getRetryInterval() {
            return 200L;
        }

        @Override
        public int getMaxRetries() {
            return -1;
        }

        @Override
        public long getKeepAliveInterval() {
            return 300;
        }

        @Override
        public long getResponseTimeout() {
            return 2000;
        }
    }
}
