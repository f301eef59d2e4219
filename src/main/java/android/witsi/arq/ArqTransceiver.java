package android.witsi.arq;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * ARQ Transceiver class could complete most of complicated framing concerns
 * while transmit data from/to remote hardware. It provides several
 * methods for feeding data into write buffer easily with same pattern (e.g.
 * <i>append Parameter</i>). More than that, it also contains several methods
 * for application get data from received frame. <p>
 * 
 * For most system communication services provided to local system, the header 4 
 * bytes includes command type and command id.
 * 
 * <pre>
 * +-----------------+------------------+
 * | 1 byte Cmd Type | 1 byte Cmd Id    |
 * +-----------------------------------+
 * | 2 bytes data length emit as BCD   |
 * +-----------------------------------+
 * </pre>
 */
abstract public class ArqTransceiver extends ByteArrayOutputStream {
	private static final String TAG = "ArqTransceiver";
	/**
	 * 1024 data bytes plus the 4-byte type/id/length header.
	 */
	private static final int BUFFER_LEN_DEFAULT = 1024 + 4;
	/**
	 * Operate buffer for receive and build data.
	 */
	private byte arqbuf[] = new byte[BUFFER_LEN_DEFAULT];

	private boolean mRetFrameReceived = false;
	private int mTimeOut = 3000;

	public ArqTransceiver() {
		super();
	}

	public ArqTransceiver(int size) {
		super(size);
	}

	/**
	 * Feed byte parameter into buffer continues.
	 */
	public void appendParameter(byte val) {
		write(val);
		return;
	}

	/**
	 * Feed 2 bytes short parameter into buffer continues.
	 * 
	 * @see #appendParameter(byte)
	 */
	public void appendParameter(short val) {
		byte[] buf = new byte[2];

		// Multi-byte values are written little-endian, e.g. 0x1234 gives 0x34 then 0x12.
		buf[0] = (byte) (0x00FF & val);
		buf[1] = (byte) (0x00FF & (val >> 8));

		write(buf, 0, 2);
		return;
	}

	/**
	 * Feed 4 bytes int parameter into buffer continues.
	 * 
	 * @see #appendParameter(byte)
	 */
	public void appendParameter(int val) {
		byte[] buf = new byte[4];

		buf[0] = (byte) (0x00FF & val);
		buf[1] = (byte) (0x00FF & (val >> 8));
		buf[2] = (byte) (0x00FF & (val >> 16));
		buf[3] = (byte) (0x00FF & (val >> 24));

		write(buf, 0, 4);
		return;
	}

	/**
	 * Feed dec data into buffer using BCD format.
	 * 
	 * @param val
	 *            value of data need feed
	 * @param len
	 *            in bytes, which length of feed is meant
	 */
	public void appendParameterDec2Bcd(int val, int len) {
		byte[] bcd = new byte[len];

		ArqConverts.dec2Bcd(val, bcd, len);
		write(bcd, 0, len);
		return;
	}

	/**
	 * Feed string parameter into buffer continues.
	 * 
	 * @see #appendParameter(byte)
	 */
	public void appendParameter(String msg) {

		byte[] tmpbuf = null;
		try {
			// If GB2312 is not available, nothing is written and only an error is logged.
			tmpbuf = msg.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported character set");
		}
		if (tmpbuf != null) {
			write(tmpbuf, 0, tmpbuf.length);
		}
		return;

	}

	/**
	 * Feed string parameter into buffer continues.
	 * 
	 * @param msg
	 *            msg as buffer
	 * @param mode
	 *            character set mode for charset coder decoder.
	 */
	public void appendParameter(String msg, String mode) {
		byte[] tmpbuf = null;
		try {
			tmpbuf = msg.getBytes(mode);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported character set");
		}
		if (tmpbuf != null) {
			write(tmpbuf, 0, tmpbuf.length);
		}
		return;
	}

	/**
	 * Feed byte array parameter into buffer continues.
	 * 
	 * @param len
	 *            length of feed is meant.
	 */
	public void appendParameter(byte[] msg, int len) {
		// Too short an array writes nothing and only logs.
		if (msg.length < len) {
			Log.e(TAG, "out of array boundary!");

		} else {
			write(msg, 0, len);
		}
	}

	/**
	 * Set receive time out. 3000 ms (default) if no argument point in. Set only
	 * when argument legal.
	 */
	public void setArqTimeOut(int ms) {
		// Negative values are ignored and the previous timeout stays.
		if (ms >= 0) {
			mTimeOut = ms;
		}
	}

	public void setArqTimeOut() {
		mTimeOut = 3000;
	}

	public int getArqTimeOut() {
		return mTimeOut;
	}

	/**
	 * Set whether received a frame.
	 */
	public void setReceiveFlag(boolean flag) {
		mRetFrameReceived = flag;
		return;
	}

	/**
	 * Get status whether received a frame, return true if received.
	 */
	public boolean getReceiveFlag() {
		return mRetFrameReceived;
	}

	/**
	 * Get data field length of received frame. Return 0 if nothing received.
	 * The 2 bytes respond code is not included.
	 * 
	 * @return data length of received frame.
	 */
	public int getFrameDataLen() {
		int len = 0;
		if (mRetFrameReceived == true) {
			byte[] bcd2 = { arqbuf[2], arqbuf[3] };
			len = (int) ArqConverts.bcd2Dec(bcd2, 2);
			// The BCD length includes the 2-byte respond code, which is subtracted here; with a
			// length under 2 the result is negative.
			len -= 2;
		}
		return len;
	}

	/**
	 * Get 2 bytes respond code of message called. 0xFFFF if nothing received.
	 * 
	 * @return if received return true respond code of functions called. otherwise 0xFFFF.
	 */
	public short getFrameRespond() {
		short respond = -1;
		if (mRetFrameReceived == true) {
			// The respond code is read big-endian, unlike the little-endian parameters.
			respond = (short) ((arqbuf[4] & 0xFF) << 8);
			respond = (short) ((short) (arqbuf[5] & 0xFF) | respond);
		}
		return respond;
	}

	/**
	 * 判断是否设备响应了 83类功能码。
	 * 
	 * @return -(3000 + error code) if a 0x83 respond was received, otherwise 0.
	 */
	public int check83TypeRespond() {
		int ret = 0;
		if (mRetFrameReceived == true) {
			if (arqbuf[4] == (byte) 0x83) {
				// e.g. bytes 0x83 0x05 give -3005.
				ret = -(3000 + (arqbuf[5] & 0xFF));
			}
		}
		return ret;
	}

	/**
	 * 判断是否设备响应了 50 类功能码。
	 * 
	 * @return -(5000 + error code) if a 0x50 respond was received, otherwise 0.
	 */
	public int check50TypeRespond() {
		int ret = 0;
		if (mRetFrameReceived == true) {
			if (arqbuf[4] == (byte) 0x50) {
				ret = -(5000 + (arqbuf[5] & 0xFF));
			}
		}
		return ret;
	}

	/**
	 * Get data by offset and length. Return len if succeed,
	 * -1 if no frame received, -2 if msg buffer is too small or
	 * request data length is out of data.
	 *
	 * @param msg
	 * @param offset
	 * @param len
	 * @return len or error code.
	 */
	public int getFrameData(byte[] msg, int offset, int len) {
		if (msg.length < len) {
			Log.e(TAG, "msg buffer not enought for data");
			return -2;
		}
		if (mRetFrameReceived == true) {
			int datalen = getFrameDataLen();
			if ((offset + len) > datalen) {
				Log.e(TAG, "request data len is out of receive data area");
				return -2;
			}
			// Data starts at index 6: after type, id, the two length bytes and the two respond
			// bytes.
			System.arraycopy(arqbuf, offset + 6, msg, 0, len);
		} else {
			return -1;
		}
		return len;
	}

	public byte[] getTransceiverBuffer() {
		return arqbuf;
	}

	abstract public byte[] buildSendPackage(byte cmdType, byte cmdId);
}
