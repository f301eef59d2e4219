/*
 * Holds the PIN-entry settings and writes them through outParam into a byte frame at a given
 * offset. The frame is type, timeout, length limit, PSAM slot, PAN length and then the PAN bytes.
 */
package android.witsi.arq;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PinInput implements Serializable {
	private static final String TAG = "PinInput";
	private int mType = 0;
	private byte mTimeout = 96; 		//秒
	private byte mLimitLen = 12; 		//明文密码长度
	private byte mPsamNo = 0; 			//PSAM卡路号
	private byte mPanLen = 0; 			//pan长度
	private byte[]mPan; 				//pan数据
	
	public PinInput () { }
	
	public void setType (int type) {
		mType = type;
	}
	public int getType () {
		return mType;
	}
	public void setTimeOutS (byte tmout) {
		mTimeout = tmout;
	}
	
	public byte getTimeOutS () {
		return mTimeout;
	}

	public int setLimitLen (byte tmout) {
		// Only 4 to 12 is accepted; any other value leaves the old limit and returns -1.
		if (tmout >= 4 && tmout <= 12) {
			mLimitLen = tmout;
			return 0;
		}
		return -1;
	}
	
	public byte getLimitLen () {
		return mLimitLen;
	}
	public void setPsamNo (int no) {
		mPsamNo = (byte)(no & 0xff);
	}
	
	public void setPan (String pan) {
		if (null != pan) {
            try {
				// The PAN is stored as its GBK bytes, and their count becomes the length field.
				mPan = pan.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mPanLen = (byte)(mPan.length & 0xff);
		}
	}
	/**
	 * The caller's buffer needs 5 plus the PAN-length bytes from idx. For PAN "6222" this writes
	 * and returns 9.
	 */
	protected int outParam (byte[] out, int idx) {
		int pos = idx;
		out[pos++] = (byte)(mType & 0xFF);
		out[pos++] = mTimeout;
		out[pos++] = mLimitLen;
		out[pos++] = mPsamNo;
		out[pos++] = mPanLen;
		if (mPanLen > 0) {
			System.arraycopy(mPan, 0, out, pos, mPanLen);
			pos += mPanLen;
		}
		return (pos - idx);
	}
}
