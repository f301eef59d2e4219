/*
 * Drives PIN and amount entry on a secure keypad by sending framed commands through the inherited
 * sendRecvMessage and sendMessage helpers, each built in a fresh ArqSimpleTransceiver. The start
 * methods send a request and wait for a status word, and only on success register mListener for
 * the input command group. The Done and Esc methods unregister it again, so a start call is meant
 * to be paired with one of them. The notice methods use sendMessage and check only the send
 * result, not any reply. pinInput is a single blocking request that returns an 8-byte result
 * directly and registers no listener.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public class ArqInput extends ArqServerFunction {
	/**
	 * Status word that every waiting method here compares the frame response against; any other
	 * value becomes that method's failure code.
	 */
	private static final short INPUT_SUCCESS = 0x0000; 
	private static final byte CMD_INPUT_START_PIN = 0x01;
	private static final byte CMD_INPUT_START_AMT = 0x02;
	private static final byte CMD_INPUT_START_PIN_II = 0x03;
	private static final byte CMD_INPUT_PIN_NUM = 0x11;
	private static final byte CMD_INPUT_PIN_FINISH_NOTIFICATION = 0x12;
	private static final byte CMD_INPUT_PIN_FINISH_REQUEST = 0x13;
	private static final byte CMD_INPUT_AMT_VAL = 0x21;
	private static final byte CMD_INPUT_AMT_FINISH_REQUEST = 0x22;
	private static final byte CMD_INPUT_AMT_FINISH_NOTIFICATION = 0x23;
	
	/**
	 * Command group byte for all input commands except the cancel request. As an unsigned value it
	 * is 227, the number passed to registerListener.
	 */
	private static final byte CMD_TYPE_INPUT = (byte)0xE3;
	
	/**
	 * Stays null when the two-argument constructor is used, yet it is still passed to
	 * registerListener and unregisterListener.
	 */
	private ArqReceiverListener mListener;
	
	public ArqInput(Context context,
			ArqService arq,
			ArqReceiverListener listener) {
		super(context, arq);
		mListener = listener;
	}
	
	/**
	 * Leaves mListener unset, for callers that only use pinInput or do not need event callbacks.
	 */
	public ArqInput(Context context,
			ArqService arq) {
		super(context, arq);
	}
	
	/**
	 * 启动PIN.
	 * @param arg
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 操作失败;
	 */
	public int startPinInput(PinInput arg) {
		String TAG = "startPinInput";
		final int BUF_SIZE = 24;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (arg == null) {
			Log.e(TAG, "Bad args: result = " + arg);
			return -2;
		}
		
		// Uses the transceiver's default timeout. pinInput instead derives its timeout from the
		// caller's input.
		transceiver.setArqTimeOut();
		
		// 24 bytes is the most that arg.outParam may write; only the count it returns is sent.
		byte[] buf = new byte[BUF_SIZE];
		int count = arg.outParam(buf, 0);
		transceiver.appendParameter(buf, count);
		int ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short sw = transceiver.getFrameRespond();
		if (sw != INPUT_SUCCESS) {
			Log.e(TAG, "serious error: respond = " + sw + "; ret = " + ret);
			return -3;
		}
		
		// Registration happens only after the device reports INPUT_SUCCESS, so a failed start
		// leaves no listener behind.
		registerListener(mListener, 227);
		return 0;
	}
	
	/**
	 * "确认键"启用通知.
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 */
	public int respNumOfPinNotice() {
		String TAG = "respNumOfPinNotice";

		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// The two-byte zero appears to be a success status sent in answer to a device event;
		// sendMessage does not wait for a reply.
		transceiver.appendParameter((short) 0x0000);
		
		int ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_NUM, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * PIN密码输入完毕通知.
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 */
	public int respPinInputDoneNotice() {
		String TAG = "respPinInputDoneNotice";
		
		// Unregistering comes before the send, so the listener is removed even when the send fails
		// and -1 is returned.
		unregisterListener(mListener);
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.appendParameter((short) 0x0000);

		int ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_PIN_FINISH_NOTIFICATION, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * 取消Pin密码输入.
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 操作失败;
	 */
	public int reqPinInputEsc() {
		String TAG = "reqPinInputDone";
		
		// Cancelling stops callbacks first; like respPinInputDoneNotice, it removes the listener
		// whatever the result.
		unregisterListener(mListener);
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		// Unlike the other requests, this one uses command group 0xE0 rather than CMD_TYPE_INPUT,
		// and an explicit timeout value of 20.
		transceiver.setArqTimeOut(20);
		int ret = sendRecvMessage((byte) 0xE0,
				(byte) 0x0E,
				transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short sw = transceiver.getFrameRespond();
		if (sw != INPUT_SUCCESS) {
			Log.e(TAG, "serious error: respond = " + sw + "; ret = " + ret);
			return -2;
		}
		
		return 0;
	}
	
	/**
	 * 启动"输入金额".
	 * @param arg
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 操作失败;
	 */
	public int startAmtInput(AmtInput arg) {
		String TAG = "startAmtInput";
		final int BUF_SIZE = 24;
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		if (arg == null) {
			Log.e(TAG, "Bad args: result = " + arg);
			return -2;
		}
		
		transceiver.setArqTimeOut();
		
		byte[] buf = new byte[BUF_SIZE];
		int count = arg.outParam(buf, 0);
		transceiver.appendParameter(buf, count);
		int ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_AMT, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short sw = transceiver.getFrameRespond();
		if (sw != INPUT_SUCCESS) {
			Log.e(TAG, "serious error: respond = " + sw + "; ret = " + ret);
			return -3;
		}
		
		registerListener(mListener, 227);
		return 0;
	}
	
	/**
	 * 金额输入更改通知.
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 */
	public int respValOfAmtNotice() {
		String TAG = "respValOfAmtNotice";

		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.appendParameter((short) 0x0000);
		
		int ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_VAL, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * 金额输入完成通知.
	 * @param result
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 * 		  -2 传入参数异常;
	 * 		  -3 操作失败;
	 */
	public int reqAmtInputDone(ArqEmvLib.ConfirmRes result) {
		String TAG = "reqAmtInputDone";
		
		// The listener is removed before the null check, so even a call that returns -2 ends
		// amount input callbacks.
		unregisterListener(mListener);
		
		if (result == null) {
			Log.e(TAG, "Bad args: result = " + result);
			return -2;
		}
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.setArqTimeOut();
		// The enum's position is sent as one byte. Reordering ArqEmvLib.ConfirmRes therefore
		// changes what the device receives.
		transceiver.appendParameter((byte) result.ordinal()); //CAUTION: ordinal取枚举所在位置的索引值!
		int ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_REQUEST, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short sw = transceiver.getFrameRespond();
		if (sw != INPUT_SUCCESS) {
			Log.e(TAG, "serious error: respond = " + sw + "; ret = " + ret);
			return -3;
		}
		
		return 0;
	}
	
	/**
	 * "输入金额"结束通知.
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 */
	public int respAmtInputDoneNotice() {
		String TAG = "respAmtInputDoneNotice";
		
		unregisterListener(mListener);
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		transceiver.appendParameter((short) 0x0000);

		int ret = sendMessage(CMD_TYPE_INPUT, CMD_INPUT_AMT_FINISH_NOTIFICATION, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * PIN区密码键盘输入
	 * @param input
	 * @param output
	 * @return 0: 操作成功发起;
	 * 		  -1 与安全中间件连接异常;
	 *        -2 传入参数异常;
	 *        -3 操作失败;
	 */
	public int pinInput(PinInput_II input, byte[] output) {
		String TAG = "pinInput";
		final int PINRES_BUF_LEN = 8;
		final int MAX_BUF_LEN = 128;
		
		if (input == null) {
			Log.e(TAG, "Bad args: result = " + input);
			return -2;
		}
		
		ArqSimpleTransceiver transceiver = new ArqSimpleTransceiver();
		
		//Note: input.getTimeOutS() * 1000: 秒转化为毫秒
		transceiver.setArqTimeOut(input.getTimeOutS() * 1000);
		
		// The 128-byte buffer leaves room for the larger parameter block of PinInput_II. The
		// timeout above converts seconds to milliseconds, for example 30 becomes 30000.
		byte[] buf = new byte[MAX_BUF_LEN];
		int count = input.outParam(buf, 0);
		transceiver.appendParameter(buf, count);
		int ret = sendRecvMessage(CMD_TYPE_INPUT, CMD_INPUT_START_PIN_II, transceiver);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		// A nonzero result from this check is passed straight back to the caller, so pinInput can
		// return codes other than those listed in its javadoc.
		ret = transceiver.check83TypeRespond();
		if (ret != 0) {
			return ret;
		}
		
		short sw = transceiver.getFrameRespond();
		// Success needs all three conditions: status 0, a data length of exactly 8, and 8 bytes
		// copied into output. Any other outcome falls through to -3.
		if (sw == 0) {
			ret = transceiver.getFrameDataLen();
			if (ret == PINRES_BUF_LEN) {
				ret = transceiver.getFrameData(output, 0, PINRES_BUF_LEN);
				if (ret == PINRES_BUF_LEN) {
					return 0;
				}
			} else {
				Log.e(TAG, "Frame data length = " + ret + " != 8");
			}
		}
		
		Log.e(TAG, "serious error: respond = " + sw + "; ret = " + ret);
		return -3;
	}
	
	/**
	 * Constants are listed in the order of the numbers in their comments, so ordinal() matches
	 * those values; inserting a constant shifts every later one.
	 */
	public static enum PinInputRes implements Serializable {
		PIN_CANCEL,  //0：密码取消 
		PIN_ENTER,   //1：密码输入完毕
		PIN_BYPASS,  //2：免密操作
		PIN_TIMEOUT,  //3.输入超时
		PIN_KEY_NOT_SET,  //4.没有设置key
		PIN_GET_FAIL,     //5.管理键盘获取失败
		PIN_ENCRYPT_TIMES_EXCEED,  //6.加密次数超出
		PIN_ENCRYPT_KEY_FAIL,      //7.加密密钥错误,内部使用
		PIN_ENCRYPT_FAIL           //8.加密失败
    }
}
