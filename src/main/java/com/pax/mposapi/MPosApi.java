/*
 * Drives card-reader transactions over Bluetooth. Each public trade method starts a worker thread
 * that builds a request through MisComm and passes it to dataSwitch, which runs one exchange at a
 * time under a lock. exchange checks the adapter and connects through RFComm to the address last
 * given to openDevice. It then writes the request, waits for a reply, validates it and reports the
 * outcome to the current TradeListener, always on a fresh thread. setContext must be called before
 * openDevice or closeDevice, since both use the context to register or unregister the receiver
 * that closes the link on disconnect.
 */
package com.pax.mposapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.pax.bertlv.MisComm;
import com.pax.bertlv.MisInterface;
import com.pax.bertlv.MisTLV;
import com.pax.bertlv.MisTLVValue;
import com.pax.bertlv.MisTLVValueConvert;
import com.pax.bluetoothutils.RFComm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MPosApi {
	/**
	 * Single shared instance created lazily by getInstance.
	 */
	private static MPosApi mApi;
	private RFComm mRFComm;
	/**
	 * Address reused by every exchange; it is set only by openDevice.
	 */
	private String mStrMAC;
	private Context mContext;
	/**
	 * Tracks receiver registration so openDevice registers once and closeDevice unregisters only
	 * when registered.
	 */
	private boolean isRegReciver;

	protected MPosApi() {
		mRFComm = new RFComm();
		mStrMAC = "";
		mContext = null;
		isRegReciver = false;
	}

	public static MPosApi getInstance() {
		if (mApi == null)
			mApi = new MPosApi();
		return mApi;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The address is stored before connecting, so a later exchange retries the same device even if
	 * this connect fails.
	 */
	public boolean openDevice(String bluetoothAddr) {
		boolean result = true;

		mStrMAC = bluetoothAddr;
		if (!isRegReciver) {
			mContext.getApplicationContext().registerReceiver(mReceiver,
					new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
			mContext.getApplicationContext().registerReceiver(
					mReceiver,
					new IntentFilter(
							BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
			mContext.getApplicationContext().registerReceiver(mReceiver,
					new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
			isRegReciver = true;
		}

		if (!mRFComm.openDevice(mStrMAC))
			result = false;

		return result;
	}

	public boolean closeDevice() {
		boolean result = false;

		// One unregister call removes the receiver from all three filters it was registered with.
		if (isRegReciver)
			mContext.getApplicationContext().unregisterReceiver(mReceiver);

		isRegReciver = false;
		if (mRFComm.closeDevice())
			result = true;

		return result;
	}

	public boolean isConnected() {
		return mRFComm.isConnected();
	}

	/**
	 * Volatile because the callback threads read it while other threads may replace it.
	 */
	private volatile TradeListener mTradeListener = null;
	private final Object mSwitchLock = new Object();

	public void setTradeListener(TradeListener tradeListener) {
		mTradeListener = tradeListener;
	}

	private class OnTransFailedThread extends Thread {
		private int transCode;
		private int errorCode;
		private String message;

		public OnTransFailedThread(int transCode, int errorCode, String message) {
			this.transCode = transCode;
			this.errorCode = errorCode;
			this.message = message;
		}

		@Override
		public void run() {
			// The listener is read when the thread runs, not when it was created, so a listener
			// set in between receives the result; with none set the failure is dropped.
			TradeListener listener = mTradeListener;
			if (listener != null)
				listener.onTransFailed(transCode, errorCode, message);
		}

	}

	private class OnTransSucceedThread extends Thread {
		private int transCode;
		private HashMap<String, String> params;

		public OnTransSucceedThread(int transCode, HashMap<String, String> params) {
			this.transCode = transCode;
			this.params = params;
		}

		@Override
		public void run() {
			// Listeners always receive a map, empty when no parameters were decoded.
			if (params == null)
				params = new HashMap<String, String>();
			TradeListener listener = mTradeListener;
			if (listener != null)
				listener.onTransSucceed(transCode, params);
		}

	}

	/**
	 * synchronized only guards starting the worker; the order of the exchanges themselves comes
	 * from mSwitchLock in dataSwitch.
	 */
	public synchronized void downloadMainKey(final byte[] mainKey) {
		new Thread() {
			@Override
			public void run() {
				dataSwitch(EnumTransCode.DownloadMainKey.getCode(),
						MisComm.getDownLoadMainKeyArray(mainKey).getEncoder());
			}
		}.start();
	}

	public synchronized void downloadWorkingKey(final byte[] pinKey,
			final byte[] macKey) {
		new Thread() {
			@Override
			public void run() {
				dataSwitch(EnumTransCode.DownLoadWorkingKey.getCode(), MisComm
						.getDownLoadWorkingKeyArray(pinKey, macKey)
						.getEncoder());
			}
		}.start();
	}

	public synchronized void getTrans() {
		new Thread() {
			
			@Override
			public void run() {
				dataSwitch(EnumTransCode.Trans.getCode(), MisComm
						.getConsumeArray().getEncoder());
			}
		}.start();

	}

	public synchronized void getMac(final byte[] data) {
		new Thread() {
			
			@Override
			public void run() {
				dataSwitch(EnumTransCode.GetMac.getCode(),
						MisComm.getMac(data).getEncoder());
			}
		}.start();
	}

	public synchronized void emvSecAuth(final byte[] authNoArray,
			final byte[] scriptArray, final byte[] authDataArray) {
		new Thread() {
			
			@Override
			public void run() {
				dataSwitch(EnumTransCode.EmvSecAuthor.getCode(), MisComm
						.getEmvSecAuth(authNoArray, scriptArray, authDataArray)
						.getEncoder());
			}
		}.start();
	}

	/** one exchange with the reader at a time: each call waits for the one before it */
	private void dataSwitch(int transCode, byte[] data) {
		synchronized (mSwitchLock) {
			exchange(transCode, data);
		}
	}

	private void exchange(int transCode, byte[] data) {
		byte[] byteRead = null;

		// Key-download requests are kept out of the log so key bytes are not printed.
		if (data != null
				&& transCode != EnumTransCode.DownloadMainKey.getCode()
				&& transCode != EnumTransCode.DownLoadWorkingKey.getCode()) {
			showByteInfo("手机-->d180TLV", data);
		}

		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			if (mTradeListener != null) {
				new OnTransFailedThread(transCode, EnumErrorCode.NoConnect
						.getCode(), "未发现蓝牙设备!").start();
				return;
			}
		} else if (btAdapter.isEnabled() == false) {
			if (mTradeListener != null) {
				new OnTransFailedThread(transCode, EnumErrorCode.NoConnect
						.getCode(), "蓝牙被关闭,请打开蓝牙!").start();
				return;
			}

			return;
		}

		// openDevice reuses a socket that is already held, so consecutive exchanges share one
		// connection until a failure or disconnect closes it.
		if (!mRFComm.openDevice(mStrMAC)) {
			mRFComm.closeDevice();
			if (mTradeListener != null) {
				new OnTransFailedThread(transCode, EnumErrorCode.NoConnect
						.getCode(), "连接蓝牙设备出错!").start();
			}
			return;
		}

		if (data != null) {
			if (!mRFComm.write(data)) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(), "发送蓝牙设备数据出错!")
						.start();
				mRFComm.closeDevice();
				return;
			}
		}

		// Waits up to 45 seconds of silence for a complete frame.
		byteRead = mRFComm.read(45);
		if (byteRead == null) {
			new OnTransFailedThread(transCode,
					EnumErrorCode.StartTransFailure.getCode(), "接收蓝牙设备数据超时!")
					.start();
			mRFComm.closeDevice();
			return;
		}
		showByteInfo("D180-->手机TLV", byteRead);
		// A reply whose check byte does not match is reported as failed without being decoded.
		if (!lrcCheck(byteRead)) {
			new OnTransFailedThread(transCode,
					EnumErrorCode.StartTransFailure.getCode(), "LRC数据校验错误!")
					.start();
			return;
		}
		MisInterface decoderMisTLV = null;
		try {
			decoderMisTLV = new MisInterface(byteRead);
		} catch (IOException e1) {
			e1.printStackTrace();
			new OnTransFailedThread(transCode,
					EnumErrorCode.StartTransFailure.getCode(), "数据读取错误!")
					.start();
			return;
		}

		if (data != null) {
			MisInterface decoderWriteMisTLV;
			try {
				decoderWriteMisTLV = new MisInterface(data);
			} catch (IOException e) {
				e.printStackTrace();
				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(), "发送数据 错误!")
						.start();
				return;
			}
			// The reply must carry the same session id as the request; a mismatch is reported as a
			// failure asking to repeat the trade.
			if (!Arrays.equals(decoderWriteMisTLV.getSESSIONID(),
					decoderMisTLV.getSESSIONID())) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(), "请再次交易!")
						.start();
				return;
			}
		}

		// A response code other than the two ASCII characters "00" is a failure whose message
		// comes from getMsg.
		if (!Arrays.equals(decoderMisTLV.getRSPCODE(),
				new byte[] { '0', '0' })) {
			new OnTransFailedThread(transCode, EnumErrorCode.TransFailure
					.getCode(), getMsg(decoderMisTLV)).start();
			return;
		}

		byte type = decoderMisTLV.getPATH();
		// Only the listed PATH values carry result data. Their CONT field is decoded into TLVs,
		// and each tag known to MisTLVValueConvert becomes a name/value entry in params, while
		// unknown tags are only logged. Any other PATH is a failure whose text ends with its hex
		// value, e.g. "83" for 0x83.
		switch (type) {
		case (byte) 0x81:
		case (byte) 0x82:
		case (byte) 0x84:
		case (byte) 0x85:
			ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(decoderMisTLV
					.getCONT());
			HashMap<String, String> params = new HashMap<String, String>();
			if (tlvList != null) {
				for (int i = 0; i < tlvList.size(); i++) {
					MisTLV gtlv = tlvList.get(i);
					Log.e(getByteInfo(gtlv.getTag()), getByteInfo(gtlv.getData()));
					MisTLVValue tlvInfo = MisTLVValueConvert
							.getMisTLVValueName(tlvList.get(i));
					if (tlvInfo != null) {
						params.put(tlvInfo.getTagInfo(), tlvInfo.getValue());
					}
				}
			}
			new OnTransSucceedThread(transCode, params).start();
			break;
		default:
			new OnTransFailedThread(transCode, EnumErrorCode.TransFailure
					.getCode(), "PATH路径不正确"
					+ String.format("%02X", type)).start();
			break;
		}
	}

	/**
	 * XORs every byte from index 1 through the second-to-last and compares the result with the
	 * last byte; byte 0 is left out. Example: 02 01 03 02 passes because 01 ^ 03 = 02.
	 */
	private boolean lrcCheck(byte[] byteDataArray) {
		boolean result = true;

		byte byteChk = byteDataArray[1];
		for (int n = 2; n < (byteDataArray.length - 1); n++) {
			byteChk ^= byteDataArray[n];
		}
		if (byteChk != byteDataArray[byteDataArray.length - 1])
			result = false;
		return result;
	}

	/**
	 * Looks for tag FF 80 among the response's CONT TLVs and decodes its data as GBK text; returns
	 * an empty string when the tag is missing or the charset is unavailable.
	 */
	private String getMsg(MisInterface decoderMisTLV) {
		String strInfo = "";
		ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());
		MisTLV misTLV = MisTLV.getTLVFromList(new byte[] { (byte) 0xFF,
				(byte) 0x80 }, tlvList);
		if (misTLV != null) {
			byte[] data = misTLV.getData();
			try {
				strInfo = new String(data, "GBK");
				Log.e("error info", strInfo);
				return strInfo;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return strInfo;
	}

	/**
	 * Logs bytes as space-separated uppercase hex pairs, e.g. {0x0A, 0xFF} as "0A FF ".
	 */
	private void showByteInfo(String strTag, byte[] byteInfo) {
		int i;
		String strDisp = "";

		for (i = 0; i < byteInfo.length; i++)
			strDisp = strDisp + String.format("%02X", byteInfo[i]) + " ";
		Log.e(strTag, strDisp);
	}

	/**
	 * Returns lowercase hex without separators, e.g. {0x0A, 0xFF} gives "0aff".
	 */
	private String getByteInfo(byte[] byteInfo) {
		int i;
		String strDisp = "";

		for (i = 0; i < byteInfo.length; i++)
			strDisp = strDisp + String.format("%02x", byteInfo[i]);
		return strDisp;
	}

	// 进行注册广播机制
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// STATE_OFF closes the connection and unregisters this receiver through closeDevice.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_OFF:
					Toast.makeText(context, "蓝牙关闭", Toast.LENGTH_SHORT).show();
					closeDevice();
					break;
				case BluetoothAdapter.STATE_ON:
					Toast.makeText(context, "蓝牙连接", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				Toast.makeText(context, "蓝牙已连接", Toast.LENGTH_SHORT).show();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// Any ACL disconnect closes the RFCOMM socket and unregisters this receiver. The
				// next exchange reconnects by itself, but openDevice must be called again to
				// restore the receiver.
				BluetoothAdapter btAdapter = BluetoothAdapter
						.getDefaultAdapter();
				Toast.makeText(context, "蓝牙已关闭", Toast.LENGTH_SHORT).show();
				if (btAdapter == null) {
					Toast.makeText(context, "未发现蓝牙设备", Toast.LENGTH_SHORT)
							.show();
					closeDevice();
				} else {
					closeDevice();
				}
			}
		}
	};
}
