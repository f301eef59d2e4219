package com.newland.me11.mtype.module.common.scanner;

import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

/**
 * 扫描完成时对应事件数据
 * 
 * 
 */
public class ScannerFinishedEvent extends AbstractProcessDeviceEvent {
	/**
	 * Both constructors report ProcessState.SUCCESS; a failure is told apart only by the Throwable
	 * passed to the second constructor.
	 */
	public ScannerFinishedEvent(String rslt) {
		super("EVENT_SCANNER_FINISH", ProcessState.SUCCESS, null);
		this.rslt = rslt;
	}

	/**
	 * Leaves rslt null, so getScannerRslt returns null when the scan ended with an exception.
	 */
	public ScannerFinishedEvent(Throwable t) {
		super("EVENT_SCANNER_FINISH", ProcessState.SUCCESS, t);
	}

	public String rslt;

	public String getScannerRslt() {
		return rslt;
	}
}
