/*
 * Bound service that sends one hex-encoded request over a new TCP socket and reads one
 * length-prefixed reply. A client binds, takes the service from LocalBinder.getService, registers
 * a Callback with addCallback, then calls sendRecvMsg. For any transType other than 4, the result
 * is reported through the callback with code 119, so the callback must be set first. For transType
 * 4 the reply is parsed instead, and a response code of "00" deletes the stored offline flow.
 */
package com.braridex.hrtpayment.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.ISOMSGOperate;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.hrtpayment.utils.hexConvert;
import com.braridex.member.utils.LogUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketService extends Service {
	private Callback callback;
	private String errMsg;
	private String sendMsg;
	private String host;
	private int port;
	private String recvMsg;
	private int transType;

	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public void onCreate() {
		LogUtils.iking("register service");
		super.onCreate();
	}

	public void addCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Runs on the caller's thread and blocks through the connect, write and read steps.
	 */
	public void sendRecvMsg(String sendMsg, String host, int port, int transType) {
		recvMsg = "";
		this.sendMsg = sendMsg;
		this.host = host;
		this.port = port;
		this.transType = transType;
		LogUtils.iking("transtype = " + transType);
		try {
			LogUtils.iking("开始执行socket");
			// errMsg moves to a new entry of ISOMSGOperate.srISOMsg before each stage (connect,
			// send, receive), so on failure it holds the entry for the last stage reached.
			errMsg = ISOMSGOperate.srISOMsg[102];
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), PubString.SOCKET_OUTTIME);
			final OutputStream os = socket.getOutputStream();
			final InputStream is = socket.getInputStream();
			final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// The same PubString.SOCKET_OUTTIME bounds both the connect and each blocking read.
			socket.setSoTimeout(PubString.SOCKET_OUTTIME);
			// The reply is read until the length in its first two bytes is satisfied, up to 1200 bytes.
			byte[] b = new byte[1200];
			errMsg = ISOMSGOperate.srISOMsg[103];
			LogUtils.iking(sendMsg);
			os.write(hexConvert.hexStringToByte(sendMsg));
			os.flush();
			errMsg = ISOMSGOperate.srISOMsg[104];
			// A total of zero or less is thrown as EOFException, so the catch block still reports
			// failure through the callback.
			int total = ISOMSGOperate.readReply(is, b);
			if (total <= 0) {
				throw new EOFException();
			}
			recvMsg = hexConvert.bytesToHexString(b, total);
			LogUtils.iking(recvMsg);
			is.close();
			os.close();
			socket.close();
			if (transType != 4) {
				callback.getResult(119, recvMsg, errMsg);
			} else {
				// The first four hex characters encode the body length in bytes, and doubling it
				// gives hex characters. For example, "0032" gives 50 bytes, so the body is
				// recvMsg.substring(4, 104).
				int msgLen = Integer.parseInt(recvMsg.substring(0, 4), 16) * 2;
				Log.d("debug", "len=" + msgLen);
				iParseSaleISOMsg(recvMsg.substring(4, msgLen+4), msgLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed transType-4 exchange is not reported; it is only printed.
			if (transType != 4) {
				callback.getResult(119, recvMsg, errMsg);
			}
		}
	}

	public final class LocalBinder extends Binder {
		public SocketService getService() {
			return SocketService.this;
		}
	}

	public interface Callback {
		public void getResult(int errCode, String recvMsg, String errMsg);
	}

	public void onDestroy() {
		LogUtils.iking("unregister service");
		super.onDestroy();
	}

	private boolean reversalSuccess;

	/**
	 * 冲正成功，删除DB记录
	 */
	public boolean iParseSaleISOMsg(String psz_ISOMsg, int i_ISOMsgSize) {
		boolean lRetVal = false;
		boolean lRetValS = false;
		String[] szError = { "" };

		// Fields are reset before parsing, so the reads below see values from this message.
		ISOMSGOperate.resetAllFields();
		lRetVal = ISOMSGOperate.ulParse(psz_ISOMsg, i_ISOMsgSize, szError);
		if (!lRetVal)
			return lRetValS;

		/* given ISO message is parsed successfully */
		ISOMSGOperate.ulGetTPDU();
		if (!lRetVal)
			return lRetValS;

		ISOMSGOperate.ulGetMTI();
		if (!lRetVal)
			return lRetValS;

		ISOMSGOperate.ulGetField(2);
		// Integer.parseInt throws on a non-numeric field. That exception reaches the catch in
		// sendRecvMsg, where transType 4 is not reported.
		Integer.parseInt(ISOMSGOperate.ulGetField(4));
		Integer.parseInt(ISOMSGOperate.ulGetField(11));

		ISOMSGOperate.ulGetField(37);
		ISOMSGOperate.ulGetField(38);

		String strRespCode = ISOMSGOperate.ulGetField(39);
		// Only response code "00" deletes the offline flow. A null code is checked first, so a
		// missing field 39 skips the deletion without error.
		if ((null != strRespCode) && (strRespCode.equals("00"))) {
			HYBConnectMethod.getInstance(this).deleteOfflineFlow();
		}

		ISOMSGOperate.ulGetField(41);

		ISOMSGOperate.ulGetField(42);

		ISOMSGOperate.ulGetField(61);

		// Returns true whenever parsing reached this point, whatever the response code was.
		lRetValS = true;

		return lRetValS;
	}
}
