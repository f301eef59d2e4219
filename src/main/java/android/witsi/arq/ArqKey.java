/*
 * Reads keypad input from a secure device, using command group 0x02 and the inherited
 * sendRecvMessage. Each method builds a fresh ArqSimpleTransceiver and appends the on-screen
 * position, limits and a timeout encoded with appendParameterDec2Bcd. The transport waits one
 * second longer than the device-side timeout. The method then maps the returned status word to a
 * negative code or copies data from the frame into the caller's buffer. The three methods share no
 * state apart from what the superclass holds.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

public class ArqKey extends ArqServerFunction {

	/**
	 * Status words returned by the device. Any value not listed here maps to the "unknown" code of
	 * each method.
	 */
	private static final short KEY_SUCCESS = 0x0000; 
	private static final short KEY_FAILED = 0x0201; 
	private static final short KEY_TIMEOUT = 0x0202; 
	private static final short KEY_ESCQUIT = 0x0203; 

	private static final byte CMD_GET_KEY = 0x01;
	private static final byte CMD_GET_KEY_STR = 0x02;
	private static final byte CMD_GET_TRANS_MONEY = 0x03;
	
	private static final byte CMD_TYPE_KEY = 0x02;

	public ArqKey(Context context, ArqService arq) {
		super(context, arq);
	}

	/**
	 * 获取键盘上按下的键.
	 * @param buf
	 * @param timeOutMs
	 * @return 0: 操作成功;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 KEY_FAILED;
	 * 		  -4 KEY_TIMEOUT;
	 * 		  -5 其它未定义异常;
	 */
	public int getKey(byte[] buf, int timeOutMs) {
		String TAG = "ArqKey.getKey";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (buf == null) {
			Log.e(TAG, "Bad args: keyval == null");
			return -2;
		}
		
		// For example, timeOutMs 5000 gives the device 5000 ms and the transport 6000 ms, so a
		// device timeout can arrive as KEY_TIMEOUT before the link gives up.
		transceiver.setArqTimeOut(timeOutMs + 1000);
		// The same millisecond value goes into the request as BCD, with a width argument of 4.
		transceiver.appendParameterDec2Bcd(timeOutMs, 4);

		int ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short sw = transceiver.getFrameRespond();
		if (sw != KEY_SUCCESS) {
			if (sw == KEY_FAILED) {
				Log.i(TAG, "get key failed.");
				return -3;
			} else if (sw == KEY_TIMEOUT) {
				Log.i(TAG, "TimeOut: No Key Pressed.");
				return -4;
			} else {
				Log.e(TAG, "unknown error: respond = " + sw + "; ret = " + ret);
				return -5;
			}
		}

		// Only buf[0] is written, so buf must have length at least 1.
		ret = transceiver.getFrameData(buf, 0, 1);
		if (ret != 1) {
			// sw already equals KEY_SUCCESS at this point, so a read that does not return one byte
			// ends in -5.
			if (sw == KEY_FAILED) {
				Log.i(TAG, "get key failed.");
				return -3;
			} else if (sw == KEY_TIMEOUT) {
				Log.i(TAG, "TimeOut: No Key Pressed.");
				return -4;
			} else {
				Log.e(TAG, "unknown error: respond = " + sw + "; ret = " + ret);
				return -5;
			}
		}

		return 0;
	}

	/**
	 * 获取键盘字符码.
	 * @param left
	 * @param top
	 * @param min
	 * @param max
	 * @param cycle
	 * @param showStar
	 * @param timeOutMs
	 * @param buf
	 * @return >=0: 获取到的字符串长度;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 KEY_FAILED;
	 * 		  -4 KEY_TIMEOUT;
	 * 		  -5 KEY_ESCQUIT;
	 * 		  -6 其它未定义异常;
	 */
	public int getAsciiStr(int left, int top, int min, int max, int cycle, int showStar, int timeOutMs, byte[] buf) {
		String TAG = "ArqKey.getAsciiStr";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (buf == null) {
			Log.e(TAG, "Bad args: keystr == null");
			return -2;
		}
		
		transceiver.setArqTimeOut(timeOutMs + 1000);
		// Each value is cast to one byte, so only its low 8 bits are sent. For example, left 300
		// is sent as 44.
		transceiver.appendParameter((byte) left);
		transceiver.appendParameter((byte) top);
		transceiver.appendParameter((byte) min);
		transceiver.appendParameter((byte) max);
		transceiver.appendParameter((byte) cycle);
		transceiver.appendParameter((byte) showStar);
		transceiver.appendParameterDec2Bcd(timeOutMs, 4);

		int ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_KEY_STR, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short sw = transceiver.getFrameRespond();
		if (sw != KEY_SUCCESS) {
			if (sw == KEY_FAILED) {
				Log.i(TAG, "get key failed.");
				return -3;
			} else if (sw == KEY_TIMEOUT) {
				Log.i(TAG, "TimeOut: No Key Pressed.");
				return -4;
			} else if (sw == KEY_ESCQUIT) {
				Log.i(TAG, "user press ESC to quit.");
				return -5;
			} else {
				Log.e(TAG, "unknown error: respond = " + sw + "; ret = " + ret);
				return -6;
			}
		}
		
		// The reply data starts with a length byte. Masking with 0xFF reads it as 0 to 255 rather
		// than as a signed value.
		byte[] dataLen = new byte[1];
		ret = transceiver.getFrameData(dataLen, 0, 1);
		if (ret == 1) {
			int strLen = 0;
			strLen = dataLen[0] & 0xFF;
			// The characters are copied with offset 1, so buf needs at least strLen + 1 elements.
			// A successful call returns strLen, which can be 0.
			ret = transceiver.getFrameData(buf, 1, strLen);
			if (ret == strLen) {
				return strLen;
			}
		}
		
		// Reached only when sw is KEY_SUCCESS but the length byte or string could not be read in
		// full, so this chain returns -6.
		if (sw == KEY_FAILED) {
			Log.i(TAG, "get key failed.");
			return -3;
		} else if (sw == KEY_TIMEOUT) {
			Log.i(TAG, "TimeOut: No Key Pressed.");
			return -4;
		} else if (sw == KEY_ESCQUIT) {
			Log.i(TAG, "user press ESC to quit.");
			return -5;
		} else {
			Log.e(TAG, "unknown error: respond = " + sw + "; ret = " + ret);
			return -6;
		}
	}

	/**
	 * 输入金额.
	 * @param left
	 * @param top
	 * @param timeOutMs
	 * @param buf
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 KEY_FAILED;
	 * 		  -4 KEY_TIMEOUT;
	 * 		  -5 KEY_ESCQUIT;
	 * 		  -6 其它未定义异常;
	 */
	public int getTransAmount(int left, int top, int timeOutMs, byte[] buf) {
		String TAG = "ArqKey.getTransMoney";
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		// The reply must hold exactly 6 bytes, so a shorter buffer is rejected before anything is
		// sent.
		if (buf == null || buf.length < 6 ) {
			if (buf == null) {
				Log.e(TAG, "Bad args: buf == null");
			} else {
				Log.e(TAG, "Bad args: buf.length = "
						+ buf.length
						+ " < 6");
			}
			
			return -2;
		}
		
		transceiver.setArqTimeOut(timeOutMs + 1000);
		transceiver.appendParameter((byte) left);
		transceiver.appendParameter((byte) top);
		transceiver.appendParameterDec2Bcd(timeOutMs, 4);
		
		int ret = sendRecvMessage(CMD_TYPE_KEY, CMD_GET_TRANS_MONEY, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short sw = transceiver.getFrameRespond();
		if (sw == KEY_SUCCESS)
		{
			int strLen = transceiver.getFrameDataLen();
			// A successful status with any length other than 6 still ends in the error chain
			// below, which returns -6 because sw is KEY_SUCCESS.
			if (strLen == 6)
			{
				ret = transceiver.getFrameData(buf, 0, strLen);
				if (ret == strLen) {
					return 0;
				}
			} else {
				Log.e(TAG, "Frame data length != 6");
			}
		}
		
		// Also handles the non-success statuses on the first pass, because for those the block
		// above is skipped entirely.
		if (sw == KEY_FAILED) {
			Log.i(TAG, "get key failed.");
			return -3;
		} else if (sw == KEY_TIMEOUT) {
			Log.i(TAG, "TimeOut: No Key Pressed.");
			return -4;
		} else if (sw == KEY_ESCQUIT) {
			Log.i(TAG, "user press ESC to quit.");
			return -5;
		} else {
			Log.e(TAG, "unknown error: respond = " + sw + "; ret = " + ret);
			return -6;
		}
	}
}
