// Stand-in for the Newland ME-series SDK (not served by any registry): result of a PIN entry on the
// reader's keypad (encrypted PIN block, digits entered, KSN) or a step of it (a key was pressed).
package com.newland.me11.mtype.module.common.pin;

import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {

	public static final String EVENT_NAME = "PIN_INPUT";

	public enum NotifyStep {
		ENTER, BACKSPACE
	}

	private NotifyStep notifyStep;
	private byte[] encrypPin;
	private int inputLen;
	private byte[] ksn;

	/** PIN entered: the PIN block encrypted with the PIN working key. */
	public PinInputEvent(byte[] encrypPin, int inputLen, byte[] ksn) {
		super(EVENT_NAME, ProcessState.SUCCESS, null);
		this.encrypPin = encrypPin;
		this.inputLen = inputLen;
		this.ksn = ksn;
	}

	/** The user cancelled the entry. */
	public PinInputEvent() {
		super(EVENT_NAME, ProcessState.USER_CANCELED, null);
	}

	/** A key was pressed while the entry goes on. */
	public PinInputEvent(NotifyStep notifyStep) {
		super(EVENT_NAME, ProcessState.PROCESSING, null);
		this.notifyStep = notifyStep;
	}

	/** The entry failed. */
	public PinInputEvent(Exception e) {
		super(EVENT_NAME, ProcessState.FAILED, e);
	}

	public NotifyStep getNotifyStep() {
		return notifyStep;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public int getInputLen() {
		return inputLen;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
