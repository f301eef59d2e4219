// Stand-in for the Newland ME-series SDK (not served by any registry): base of the device events,
// holding the event name and the time it was made.
package com.newland.me11.mtype.event;

public abstract class AbstractDeviceEvent implements DeviceEvent {

	private final String eventName;
	private final long timestamp;

	public AbstractDeviceEvent(String eventName) {
		this.eventName = eventName;
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public String getEventName() {
		return eventName;
	}

	@Override
	public long timestamp() {
		return timestamp;
	}
}
