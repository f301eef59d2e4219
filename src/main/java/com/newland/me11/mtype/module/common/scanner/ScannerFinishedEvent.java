/*
 * Carries the outcome of a scan as an EVENT_SCANNER_FINISH device event: either success with the
 * scanned text, or failure with the Throwable that caused it.
 */
package com.newland.me11.mtype.module.common.scanner;

import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

/**
 * 扫描完成时对应事件数据
 * 
 * 
 */
public class ScannerFinishedEvent extends AbstractProcessDeviceEvent {
	/**
	 * Reports ProcessState.SUCCESS; the second constructor reports ProcessState.FAILED with the
	 * Throwable.
	 */
	public ScannerFinishedEvent(String rslt) {
		super("EVENT_SCANNER_FINISH", ProcessState.SUCCESS, null);
		this.rslt = rslt;
	}

	public ScannerFinishedEvent(Throwable t) {
		super("EVENT_SCANNER_FINISH", ProcessState.FAILED, t);
	}

	/**
	 * Stays null in events built from a Throwable, so read it only after the event reports
	 * success.
	 */
	public String rslt;

	public String getScannerRslt() {
		return rslt;
	}
}
