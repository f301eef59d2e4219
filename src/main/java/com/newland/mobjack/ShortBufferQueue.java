/*
 * Keeps short-sample buffers in first-in, first-out order, and dequeue returns the oldest or null
 * when empty. Each method locks the instance, and all but size also lock queueLock.
 */
package com.newland.mobjack;

import java.util.ArrayList;
import java.util.List;

public final class ShortBufferQueue {
	private List buffers = new ArrayList();
	private Object queueLock = new Object();
	
	public synchronized void enqueue(short[] data) {
		synchronized (this.queueLock) {
			this.buffers.add(data);
		}
	}

	public synchronized short[] dequeue() {
		short[] buffer = null;
		synchronized (this.queueLock) {
			if (!this.buffers.isEmpty()) {
				buffer = (short[]) (short[]) this.buffers.remove(0);
			}
		}
		return buffer;
	}
	
	public synchronized void clear() {
		synchronized (this.queueLock) {
			this.buffers.clear();
		}
	}
	
	public synchronized int size() {
		if (this.buffers != null) {
			return this.buffers.size();
		} else {
			return 0;
		}
	}
}
