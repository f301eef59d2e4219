/*
 * Exposes miscellaneous device commands (buzzer, LEDs, clock, random bytes, non-volatile memory,
 * system parameters, command mode, RDP version, echo) as blocking calls over the inherited
 * sendRecvMessage. Each method checks its arguments, builds a fresh ArqSimpleTransceiver, sets its
 * timeout and appends parameter bytes. It then sends one request under CMD_TYPE_MISC, or
 * CMD_TYPE_ECHO for echo, and maps the frame's response code and data to a result. No state is
 * kept between calls. In the int-returning methods -1 always means sendRecvMessage failed; other
 * negative values depend on the method, and getDate returns null instead.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqMisc extends ArqServerFunction {
	/**
	 * Device response codes read from getFrameRespond; MISC_SUCCESS (0) means success and each of
	 * the others selects a method-specific negative return.
	 */
	final private static short MISC_SUCCESS = 0;
	final private static short MISC_TIME_FORMAT_ERROR = 2817;
	final private static short MISC_NVSRAM_READ_FAILED = 2818;
	final private static short MISC_NVSRAM_WRITE_FAILED = 2819;
	final private static short MISC_SYSPARA_TYPE_ERROR = 2820;
	
	/**
	 * Command type and command ids passed to sendRecvMessage; the type selects the misc group,
	 * each id one operation within it.
	 */
	private final static byte CMD_TYPE_MISC = (byte)0x0b;
	private final static byte CMD_MISC_BUZZER = (byte)0x01;
	private final static byte CMD_MISC_LED = (byte)0x02;
	private final static byte CMD_SET_DATE = (byte)0x03;
	private final static byte CMD_GET_DATE = (byte)0x04;
	private final static byte CMD_GET_RNG = (byte)0x05;
	private final static byte CMD_READ_NVSRAM = (byte)0x06;
	private final static byte CMD_WRITE_NVSRAM = (byte)0x07;
	private final static byte CMD_GET_SYSTEM_MSG = (byte)0x08;
	private final static byte CMD_SET_SYSTEM_MSG = (byte)0x09;
	private final static byte CMD_ENTER_SYS_CMD = (byte)0x0A;
	private final static byte CMD_GET_RDP_VER = (byte)0x0B;
	
	/**
	 * Echo uses its own command type, separate from the misc group.
	 */
	private final static byte CMD_TYPE_ECHO = (byte)0x00;
	private final static byte CMD_ID_ECHO = (byte)0x01;
	public ArqMisc(Context staticContext, ArqService arqService){
		super(staticContext, arqService);
	}
	/**
	 * Sounds the buzzer repeat times with ontime/offtime phases and waits for the device to
	 * acknowledge; returns 0, -1 on IO error, -2 on bad arguments, -3 on any non-zero response.
	 */
	public int buzzerCtl(int repeat, int ontime, int offtime){
		final String TAG = "ArqMisc.buzzerCtl"; 
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		if(ontime < 0 || offtime < 0 || repeat < 1){
			Log.e(TAG, "Bad args: ontime/offtime < 0 or repeat < 1");
			return -2;
		}
		// The reply timeout covers the whole pattern plus a margin. Repeat 3 with 200 on and 100
		// off gives 900, which is below 1000, so the timeout becomes 1500; repeat 2 with 500 on
		// and 500 off gives 2000, which is raised to 2500.
		int timeout = (ontime + offtime) * repeat;
		if(timeout < 1000)
			timeout = 1500;
		else
			timeout += 500;
		trans.setArqTimeOut(timeout);
		
		// repeat is sent as one byte, so only its low eight bits are transmitted; the two
		// durations follow as four-byte BCD fields.
		trans.appendParameter((byte)repeat);
		trans.appendParameterDec2Bcd(ontime, 4);
		trans.appendParameterDec2Bcd(offtime, 4);
		
		if(sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_BUZZER, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == 0){
			return 0;
		}else{
			Log.e(TAG, "unknown error: respond = " + respond);
			return -3;
		}
	}
	/**
	 * Switches LED id (1 to 4), with onoff sent as a single byte; returns 0, -1 on IO error, -2
	 * for an out-of-range id, -3 on any non-zero response.
	 */
	public int led(int id, int onoff){
		final String TAG = "ArqMisc.led"; 
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if(id < 1 || id > 4){
			Log.e(TAG, "Bad args: id = " + id);
			return -2;
		}
		
		trans.setArqTimeOut();

		trans.appendParameter((byte)id);
		trans.appendParameter((byte)onoff);
		
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_MISC, CMD_MISC_LED, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == 0){
			Log.i(TAG, "led control success.");
			return 0;
		}else{
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			return -3;
		}
	}
	
	/**
	 * Sends a 14-character date as ASCII bytes; only the length is checked here, and the device
	 * reports a bad layout with MISC_TIME_FORMAT_ERROR, returned as -3. A null date throws
	 * NullPointerException at the length check.
	 */
	public int setDate(String date){
		final String TAG = "ArqMisc.setDate"; 
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if(date.length() != 14){
			Log.e(TAG, "Bad Args: date = " + date);
			return -2;
		}
		
		trans.setArqTimeOut();
		try {
			// US-ASCII is a charset every Java platform must support, so the catch branch is not
			// expected to run; non-ASCII characters are replaced by getBytes rather than rejected.
			byte[] buf = date.getBytes("US-ASCII");
			trans.appendParameter(buf, buf.length);
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "Unsupported character set, bad args");
			return -2;
		}
		
		if(sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == 0){
			return 0;
		}else if(respond == MISC_TIME_FORMAT_ERROR){
			Log.e(TAG, "Wrong date format.");
			return -3;
		}else{
			Log.e(TAG, "unknown error: respond = " + respond);
			return -4;
		}
	}

	/**
	 * Issues the same CMD_SET_DATE request as setDate, with identical argument checks and response
	 * mapping.
	 */
	public int setDateWithOutPermission(String date){
		final String TAG = "ArqMisc.setDateWithOutPermission";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

		if(date.length() != 14){
			Log.e(TAG, "Bad Args: date = " + date);
			return -2;
		}

		trans.setArqTimeOut();
		try {
			byte[] buf = date.getBytes("US-ASCII");
			trans.appendParameter(buf, buf.length);
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "Unsupported character set, bad args");
			return -2;
		}

		if(sendRecvMessage(CMD_TYPE_MISC, CMD_SET_DATE, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == 0){
			return 0;
		}else if(respond == MISC_TIME_FORMAT_ERROR){
			Log.e(TAG, "Wrong date format.");
			return -3;
		}else{
			Log.e(TAG, "unknown error: respond = " + respond);
			return -4;
		}
	}

	/**
	 * Reads the device clock as a 14-character string; returns null on IO error, on a non-zero
	 * response, or when the reply data is not exactly 14 bytes.
	 */
	public String getDate(){
		final String TAG = "ArqMisc.getDate"; 
		byte[] date = new byte[14];
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		if(sendRecvMessage(CMD_TYPE_MISC, CMD_GET_DATE, trans) < 0){
			Log.e(TAG, "IO Error!");
			return null;
		}
		short respond = trans.getFrameRespond();
		
		if(respond == 0){
			int ret;
			// Both the reported data length and the number of bytes actually copied must be 14
			// before the buffer is converted.
			if((ret = trans.getFrameDataLen()) == 14){
				if(trans.getFrameData(date, 0, 14) == 14){
					return ArqConverts.asciiBytesToString(date);
				}
			}else{
				Log.e(TAG, "Got frame data length = " + ret + " != 14");
			}
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return null;
	}
	
	/**
	 * Fills the first len bytes of rng with bytes returned by the device; returns 0, -1 on IO
	 * error, -2 for a null or short buffer, -3 when the response fails or the reply length differs
	 * from len.
	 */
	public int getRng(byte[] rng, int len){
		final String TAG = "ArqMisc.getRng";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(rng == null || rng.length < len){
			if(rng == null)
				Log.e(TAG, "Bad args: rng == null.");
			else
				Log.e(TAG, "Bad args: rng.length = " + rng.length + "; len = " + len);
			return -2;
		}
		trans.setArqTimeOut();
		// len goes out as one byte, so only its low eight bits are sent, while the reply is still
		// compared against the full len.
		trans.appendParameter((byte)len);
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RNG, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		short respond = trans.getFrameRespond();
		if(respond == 0){
			int msglen = trans.getFrameDataLen();
			if(msglen == len){
				if((ret = trans.getFrameData(rng, 0, len)) == len){
					return 0;
				}
			}else{
				Log.e(TAG, "Got frame data length = " + msglen + " != " + len);
			}
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -3;
		
	}
	
	/**
	 * Reads len bytes at offset from non-volatile memory; offset is sent as four BCD bytes and len
	 * as two, so each must fit that many digits. Returns the byte count the device reported, -1 on
	 * IO error, -2 for a null or short rbuf, -3 on MISC_NVSRAM_READ_FAILED, -4 otherwise.
	 */
	public int readNvSram(int offset, int len, byte[] rbuf){
		final String TAG = "ArqMisc.readNvSram";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(rbuf == null || rbuf.length < len){
			if(rbuf == null)
				Log.e(TAG, "Bad args: rbuf == null.");
			else
				Log.e(TAG, "Bad args: rbuf.length = " + rbuf.length + " < " + len);
			return -2;
		}
		trans.setArqTimeOut();
		trans.appendParameterDec2Bcd(offset, 4);
		trans.appendParameterDec2Bcd(len, 2);
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_MISC, CMD_READ_NVSRAM, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			byte[] bcd = new byte[2];
			// The reply starts with a two-byte BCD length, and the following read must return
			// exactly that many bytes; if it does not, control falls through to -4 even though the
			// response was success.
			if((ret = trans.getFrameData(bcd, 0, 2)) == 2){
				int msglen = (int)ArqConverts.bcd2Dec(bcd, 2);
				if((ret = trans.getFrameData(rbuf, 2, msglen))== msglen){
					return msglen;
				}
			}
		}
		if(respond == MISC_NVSRAM_READ_FAILED){
			Log.e(TAG, "Read nvsram failed.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -4;
	}
	
	/**
	 * Writes the first len bytes of wbuf at offset, framed as a BCD offset, a BCD length, then the
	 * data. On success it returns the length decoded from the two-byte BCD field at the start of
	 * the reply; -3 on MISC_NVSRAM_WRITE_FAILED, -4 otherwise.
	 */
	public int writeNvSram(int offset, int len, byte[] wbuf){
		final String TAG = "ArqMisc.writeNvSram";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(wbuf == null || wbuf.length < len){
			if(wbuf == null)
				Log.e(TAG, "Bad args: wbuf == null.");
			else
				Log.e(TAG, "Bad args: wbuf.length = " + wbuf.length + " < " + len);
			return -2;
		}
		trans.setArqTimeOut();
		trans.appendParameterDec2Bcd(offset, 4);
		trans.appendParameterDec2Bcd(len, 2);
		trans.appendParameter(wbuf, len);
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_MISC, CMD_WRITE_NVSRAM, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			byte[] bcd = new byte[2];
			if((ret = trans.getFrameData(bcd, 0, 2)) == 2){
				int msglen = (int)ArqConverts.bcd2Dec(bcd, 2);
				return msglen;
			}
		}
		if(respond == MISC_NVSRAM_WRITE_FAILED){
			Log.e(TAG, "Write nvsram failed.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -4;
	}
	
	/**
	 * Fetches system information entry index (1 to 5) into rbuf. The reply's first byte is an
	 * unsigned length; returns that length when the full payload arrives, -3 on
	 * MISC_SYSPARA_TYPE_ERROR, -4 otherwise.
	 */
	public int getSystemInfo(int index, byte[] rbuf){
		final String TAG = "ArqMisc.getSystemMsg";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(rbuf == null || index < 1 || index > 5){
			Log.e(TAG, "Bad args: rbuf == null or index = " + index);
			return -2;
		}
		trans.setArqTimeOut();
		trans.appendParameter((byte)index);
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_MISC, CMD_GET_SYSTEM_MSG, trans)) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			byte[] num = new byte[1];
			if((ret = trans.getFrameData(num, 0, 1)) == 1){
				// Masking with 0xff keeps lengths 128 to 255 positive instead of sign-extending
				// the byte.
				int msglen = (int)(num[0] & 0xff);
				if((ret = trans.getFrameData(rbuf, 1, msglen))== msglen){
					return msglen;
				}
			}
		}
		if(respond == MISC_SYSPARA_TYPE_ERROR){
			Log.e(TAG, "parameter type error.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
		return -4;
	}
	
	/**
	 * Sets parameter key (1 or 2) to value; both are sent as single bytes, so value keeps only its
	 * low eight bits. Returns -3 on MISC_SYSPARA_TYPE_ERROR and -4 for other failures.
	 */
	public int setSystemInfo(int key, int value){
		final String TAG = "ArqMisc.setSystemMsg";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		if(key < 1 || key > 2){
			Log.e(TAG, "Bad args: key = " + key);
			return -2;
		}
		trans.setArqTimeOut();
		trans.appendParameter((byte)key);		
		trans.appendParameter((byte)value);
		if(sendRecvMessage(CMD_TYPE_MISC, CMD_SET_SYSTEM_MSG, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			return 0;
		}
		if(respond == MISC_SYSPARA_TYPE_ERROR){
			Log.e(TAG, "parameter type error.");
			return -3;
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return -4;
	}
	
	/**
	 * Sends the enter-command request and waits up to 24*60*60*1000 (a day, if counted in
	 * milliseconds) for the acknowledgement, so this call can block for a long time. Returns 0, -1
	 * on IO error, -2 on any non-zero response.
	 */
	public int enterCmdMode(){
		final String TAG = "ArqMisc.setSystemMsg";
		
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();		
		trans.setArqTimeOut(24 * 60 * 60 * 1000);
		
		if(sendRecvMessage(CMD_TYPE_MISC, CMD_ENTER_SYS_CMD, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			return 0;
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return -2;
	}

	/**
	 * 
	 * @param ver buffer receiving the RDP version data
	 * @return length of the version data if success, -1 on IO error, -2 on error response
	 */
	public int getRdpVer(byte[] ver){
		final String TAG = "ArqMisc.setSystemMsg";

		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();

		if(sendRecvMessage(CMD_TYPE_MISC, CMD_GET_RDP_VER, trans) < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short respond = trans.getFrameRespond();
		if(respond == MISC_SUCCESS){
			// The first data byte is read as an unsigned length, that many bytes are requested
			// into ver, and the length is returned as is.
			byte[] len = new byte[1];
			trans.getFrameData(len, 0, 1);
			trans.getFrameData(ver, 1, len[0] & 0xff);
			return len[0] & 0xff;
		}
		Log.e(TAG, "unknown error: respond = " + respond);
		return -2;
	}
	
	/**
	 * Sends an echo frame with a caller-chosen timeout; 0 means the exchange completed, since the
	 * response code is not examined, and -1 means sendRecvMessage failed.
	 */
	public int echoWithOutPermission(int timeout){
		final String TAG = "ArqMisc.echoWithOutPermission";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		trans.setArqTimeOut(timeout);
		int ret;
		if((ret = sendRecvMessage(CMD_TYPE_ECHO, CMD_ID_ECHO, trans)) < 0){
			Log.e(TAG, "IO Error! ret = " + ret);
			return -1;
		}
		
		return 0;
	}
}
