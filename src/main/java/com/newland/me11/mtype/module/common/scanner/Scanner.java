/*
 * Declares a scanner module with a blocking, timed scan that returns text, a listener-based scan
 * and cancellation.
 */
package com.newland.me11.mtype.module.common.scanner;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface Scanner extends Module {

	String scan(long timeout, TimeUnit unit);

	void scan(long timeout, TimeUnit unit,
			DeviceEventListener<ScannerFinishedEvent> listener);
	
	void cancelScanner();

}
