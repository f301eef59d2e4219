/*
 * Driver that uses a single channel factory, wraps each channel in a K21Device and keeps the link
 * alive with fixed timings. The factory list is static: it is built once when the class loads and
 * returned by every driver instance. The inner strategy turns on both heartbeats and key-event
 * polling.
 */
package com.newland.me11.me;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.mobjack.AbstractDevice;
import com.newland.mobjack.AbstractDriver;
import com.newland.mobjack.Channel;
import com.newland.mobjack.ChannelFactory;
import com.newland.mobjack.DeviceChannel;
import com.newland.mobjack.K21ConnectFactory;
import com.newland.mobjack.KeepAliveStrategy;
import com.newland.mobjack.KeyInputRequest;
import com.newland.mobjack.SerializableMessage;

import java.util.ArrayList;
import java.util.List;

public class K21Driver extends AbstractDriver {

	private static final List<ChannelFactory> drivers = new ArrayList<ChannelFactory>();

	static {
		// Evaluated when the class loads, before any driver instance exists.
		drivers.add(new K21ConnectFactory(getDriverContext()));
	}

	@Override
	protected KeepAliveStrategy createKeepAliveStrategy(DeviceConnParams connParams) {
		// connParams is not consulted, so every connection gets the same fixed timings.
		return new K21KeepAliveStrategy();
	}

	@Override
	public List<ChannelFactory> getChannelFactories() {
		return drivers;
	}

	@Override
	public AbstractDevice createDevice(DeviceChannel channel) {
		return new K21Device(channel);
	}

	/**
	 * Polls for keys every 100 ms with a 300 ms read timeout and 30 retries, and sends a heartbeat
	 * every 3000 ms with a 3000 ms timeout.
	 */
	class K21KeepAliveStrategy implements KeepAliveStrategy {
		private K21KeepAliveStrategy() {
		}

		@Override
		public boolean isKeyEventSupported() {
			return true;
		}

		@Override
		public boolean isHeartbeatSupported() {
			return true;
		}

		@Override
		public long getKeyPollInterval() {
			return 100;
		}

		@Override
		public long getHeartbeatInterval() {
			return 3000;
		}

		@Override
		public long getHeartbeatTimeout() {
			return 3000;
		}

		@Override
		public long getKeyReadTimeout() {
			return 300;
		}

		@Override
		public int getKeyPollRetries() {
			return 30;
		}

		@Override
		public void sendHeartbeat(Channel channel) throws Exception {
			if (channel != null) {
				// Sends an empty message and waits up to the heartbeat timeout; a null channel
				// sends nothing.
				SerializableMessage msg = new SerializableMessage();
				channel.exchange(msg, getHeartbeatTimeout());
			}

		}

		@Override
		public int readKeyEvent(Channel channel) throws Exception {
			// Gives -1 for a null channel, a null reply or an unsuccessful reply, and otherwise
			// the key code the device reports.
			int keyCode = -1;
			if (channel != null) {
				KeyInputRequest request = new KeyInputRequest();
				KeyInputRequest.KeyInputResult resp = (KeyInputRequest.KeyInputResult) channel.exchange(
						request, getKeyReadTimeout());
				if (resp == null) {
					return -1;
				}
				if (resp.isSuccess()) {
					keyCode = resp.getKeyCode();
				} else {
					keyCode = -1;
				}
			}
			return keyCode;
		}

	}

}
