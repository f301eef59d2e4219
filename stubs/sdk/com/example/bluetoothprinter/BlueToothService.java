// Stand-in for the Bluetooth receipt printer SDK (not served by any registry). It behaves as one
// printer in range: scanning reports the phone's bonded Bluetooth devices and then null (scan end);
// connecting to any non-empty address succeeds. What is sent to the printer is kept in memory:
// BlueToothService.getPrinted() returns the text printed so far (PrintCharacters), getRawBytes()
// every byte written (control bytes and text, text in GBK); clearPrinted() empties both.
// States (getState): 0 none, 2 connecting, 3 connected. Messages to the handler: what 1
// (state change) with arg1 6 = connected, 5 = connection failed, 4 = connection lost.
package com.example.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Set;

public class BlueToothService {

	public interface OnReceiveDataHandleEvent {
		void OnReceive(BluetoothDevice device);
	}

	private static final int MESSAGE_STATE_CHANGE = 1;

	private static final StringBuilder printed = new StringBuilder();
	private static final ByteArrayOutputStream raw = new ByteArrayOutputStream();

	public static synchronized String getPrinted() {
		return printed.toString();
	}

	public static synchronized byte[] getRawBytes() {
		return raw.toByteArray();
	}

	public static synchronized void clearPrinted() {
		printed.setLength(0);
		raw.reset();
	}

	private final Context context;
	private final Handler handler;
	private OnReceiveDataHandleEvent onReceive;
	private volatile int state = 0;
	private volatile int scanState = 0;
	private volatile boolean scanStopped;

	public BlueToothService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setOnReceive(OnReceiveDataHandleEvent onReceive) {
		this.onReceive = onReceive;
	}

	public boolean IsOpen() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void OpenDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && !adapter.isEnabled()) {
			adapter.enable();
		}
	}

	/** 1 while scanning, 0 otherwise. */
	public int GetScanState() {
		return scanState;
	}

	public Set<BluetoothDevice> GetBondedDevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || adapter.getBondedDevices() == null) {
			return Collections.emptySet();
		}
		return adapter.getBondedDevices();
	}

	/** Blocks while scanning: reports each bonded device, then null. */
	public void ScanDevice() {
		scanState = 1;
		scanStopped = false;
		for (BluetoothDevice device : GetBondedDevice()) {
			if (scanStopped) {
				break;
			}
			if (onReceive != null) {
				onReceive.OnReceive(device);
			}
		}
		if (!scanStopped && onReceive != null) {
			onReceive.OnReceive(null);
		}
		scanState = 0;
	}

	public void StopScan() {
		scanStopped = true;
		scanState = 0;
	}

	public int getState() {
		return state;
	}

	public void ConnectToDevice(String address) {
		state = 2;
		if (address == null || address.length() == 0) {
			state = 0;
			handler.obtainMessage(MESSAGE_STATE_CHANGE, 5, -1).sendToTarget();
			return;
		}
		state = 3;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, 6, -1).sendToTarget();
	}

	public void DisConnected() {
		if (state == 3) {
			state = 0;
			handler.obtainMessage(MESSAGE_STATE_CHANGE, 4, -1).sendToTarget();
		}
		state = 0;
	}

	public void write(byte[] data) {
		if (state != 3) {
			return;
		}
		synchronized (BlueToothService.class) {
			raw.write(data, 0, data.length);
		}
	}

	public void PrintCharacters(String text) {
		if (state != 3) {
			return;
		}
		try {
			byte[] b = text.getBytes("GBK");
			synchronized (BlueToothService.class) {
				raw.write(b, 0, b.length);
				printed.append(text);
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
