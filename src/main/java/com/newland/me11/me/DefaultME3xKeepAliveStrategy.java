/*
 * Keep-alive settings that report both key polling and heartbeats as unsupported, with a heartbeat
 * interval derived from the constructor's seconds value.
 */
package com.newland.me11.me;

import com.newland.mobjack.Channel;
import com.newland.mobjack.KeepAliveStrategy;
import com.newland.mobjack.SerializableMessage;

import java.util.concurrent.TimeUnit;

public class DefaultME3xKeepAliveStrategy implements KeepAliveStrategy {

	private int timeoutSeconds;

	public DefaultME3xKeepAliveStrategy(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	public boolean isKeyEventSupported() {
		return false;
	}

	@Override
	public boolean isHeartbeatSupported() {
		return false;
	}

	@Override
	public long getKeyPollInterval() {
		// The key polling settings return -1 here and in the other key getters, matching
		// isKeyEventSupported() returning false.
		return -1;
	}

	@Override
	public long getHeartbeatInterval() {
		// Converts seconds to milliseconds; for example, 5 gives 5000.
		return TimeUnit.SECONDS.toMillis(timeoutSeconds);
	}

	@Override
	public long getHeartbeatTimeout() {
		return 3000;
	}

	@Override
	public long getKeyReadTimeout() {
		return -1;
	}

	@Override
	public int getKeyPollRetries() {
		return -1;
	}

	@Override
	public void sendHeartbeat(Channel channel) throws Exception {
		// Sends the empty probe only when the channel exists but reports itself not connected, and
		// waits up to 3000 ms for it.
		if (channel != null && !channel.isConnected()) {
			SerializableMessage msg = new SerializableMessage();
			channel.exchange(msg, getHeartbeatTimeout());
		}
	}

	@Override
	public int readKeyEvent(Channel channel) throws Exception {
		return 0;
	}

}
