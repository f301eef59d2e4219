/*
 * Holds the settings for a positioned PIN-entry window and serializes them through outParam. The
 * frame is x, y, type, timeout, length limit, PAN length and then the PAN bytes.
 */
package android.witsi.arq;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PinInput_II implements Serializable {
	private static final String TAG = "PinInput_II";
	private int mX = 0;				/* 窗口x坐标 */
	private int mY = 0;				/* 窗口y坐标 */
	private int mType = 0;			/* 输入类型 */
	private int mTimeout = 60;		/* 超时时间， 秒 */
	private byte mLimitLen = 12;		/* 密码长度显示长度 */
	private byte mPanLen = 0;			/* PAN账号长度 */
	private byte[]mPan;					/* PAN账号数据 */
	public PinInput_II () { }
	
	public void setX (int x) {
		mX = x;
	}
	public void setY (int y) {
		mY = y;
	}
	public void setType (int type) {
		mType = type;
	}
	
	public void setTimeOutS (int tmout) {
		mTimeout = tmout;
	}
	
	public int getTimeOutS () {
		return mTimeout;
	}

	public int setLimitLen (byte tmout) {
		// Accepts 4 to 12 only and returns -1 without changing the limit otherwise.
		if (tmout >= 4 && tmout <= 12) {
			mLimitLen = tmout;
			return 0;
		}
		return -1;
	}
	
	public void setPan (String pan) {
		if (null != pan) {
            try {
				mPan = pan.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mPanLen = (byte)(mPan.length & 0xff);
		}
	}
	/**
	 * Writes 6 header bytes plus the PAN bytes and returns that count. A 16-byte PAN gives 22.
	 */
	protected int outParam (byte[] out, int idx) {
		int pos = idx;
		out[pos++] = (byte)(mX & 0xff);
		out[pos++] = (byte)(mY & 0xff);
		out[pos++] = (byte)(mType & 0xff);
		// The timeout must fit one byte: anything above 255, for example 300, is sent as 0xFF.
		out[pos++] = (mTimeout > 255) ? (byte)0xff : (byte)(mTimeout & 0xff);
		out[pos++] = (byte)(mLimitLen & 0xff);
		out[pos++] = (byte)(mPanLen & 0xff);
		if (mPanLen > 0) {
			System.arraycopy(mPan, 0, out, pos, mPanLen);
			pos += mPanLen;
		}
		return (pos - idx);
	}
}
