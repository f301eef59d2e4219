/*
 * Builds the request for a magnetic-card read and parses the reply into account, expiry,
 * service-code and track fields. The setters fill the request fields. getTransceiver packs them
 * into a new ArqSimpleTransceiver. After the exchange, analyseTransceiver fills this object's
 * output arrays, which the getters return directly.
 */
package android.witsi.arq;

import android.util.Log;

import java.io.Serializable;

public class MagcCard implements Serializable {
	// 磁条卡类
	private final static String TAG = "MagcCard";
	private final static int ALGORITHM_PARAMETERS_MAXLEN = 1006; 	// 算法参数最大长度
	// Api iMagcRead参数
	private byte readFlag = (byte)0x07;							// 读取标志
	/**
	 * Always sent as exactly 10 bytes. setMainAccountMask overwrites only the leading bytes it is
	 * given, so the remaining bytes keep their earlier value, which starts at zero.
	 */
	private byte [] mActMask = new byte[10];
	private int mTimeout = 5000; //ms								// 超时时间 
	private byte algID = 0x00;		/* 算法标识 */					// 算法标识
	private byte [] algParaBuf = null;	/* 算法参数数据 */			// 算法参数
	private byte psamNo = 0x00;		/* PSAM卡槽 */					// PSAM卡槽
	// Api iMagcRead 返回输出变量
	private byte[] mAccount = new byte[10];						// 主账号
	private byte[] mExpireDate = new byte[4];					// 有效期
	private byte[] mSvr = new byte[3];							// 服务代码
	private byte[] track1 = null;								// 一磁道
	private byte[] track2 = null;								// 二磁道
	private byte[] track3 = null;								// 三磁道
	
	public void setReadFlag (int rdFlag) {
		readFlag = (byte)(rdFlag & 0x000000FF);
	}
	
	public void setMainAccountMask (byte[] mask) {
		if (null == mask){
			Log.e(TAG, "use default mask.");
		}
		else {
			// Copies at most 10 bytes; a 4-byte mask changes only mActMask[0..3], and a null mask
			// changes nothing.
			int len = (mask.length > 10) ? 10 : mask.length;
			for (int i=0; i<len; i++) {
				mActMask[i] = mask[i];
			}
		}
	}
	
	public void setTimeout (int timeout){
		// A zero or negative timeout falls back to the 5000 default.
		if (timeout > 0)
			mTimeout = timeout;
		else
			mTimeout = 5000;
	}
	public int getTimeout () {
		return mTimeout;
	}
	
	public void setAlgorithmId (int id) {
		algID = (byte)(id & 0xFF);
	}
	
	public void setAlgorithmPara (byte[] para) {
		if (null == para) {
			algParaBuf = null;
		} else {
			// Parameters are copied and cut to 1006 bytes. An empty array is then packed the same
			// way as null, with a zero length.
			int len = (para.length > ALGORITHM_PARAMETERS_MAXLEN) ? ALGORITHM_PARAMETERS_MAXLEN : para.length;
			algParaBuf = new byte[len];
			for (int i=0; i<len; i++) {
				algParaBuf[i] = para[i];
			}
		}
	}
	
	public void setPsamNo (int no) {
		psamNo = (byte)(no & 0x000000FF);
	}
	
	public ArqSimpleTransceiver getTransceiver () {
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		// This order is the request layout: flag, 10-byte mask, timeout with width 4, algorithm
		// id, parameter length with width 2 and its bytes, then the PSAM slot.
		trans.appendParameter(readFlag);
		trans.appendParameter(mActMask, 10);
		trans.appendParameterDec2Bcd(mTimeout, 4);
		trans.appendParameter(algID);
		if (null == algParaBuf || algParaBuf.length <= 0)
			trans.appendParameterDec2Bcd(0, 2);
		else {
			trans.appendParameterDec2Bcd(algParaBuf.length, 2);
			trans.appendParameter(algParaBuf, algParaBuf.length);
		}
		trans.appendParameter(psamNo);
		return trans;
	}
	
	/*	出参分析 */
	public int analyseTransceiver (ArqSimpleTransceiver trans) {
		byte[] tmp =  new byte[1];
		int index = 0;
		if (null == trans) {
			Log.e(TAG, "Bad argument. trans == null.");
			return -2;
		}
		// If the first byte cannot be read, no field is touched and -1 is returned.
		if (trans.getFrameData(tmp, index, 1) != 1) {
			Log.e(TAG, "MagcRead need to call first and have 0 return.");
			return -1;
		}
		// After that byte come 10 account bytes, 4 expiry bytes and 3 service-code bytes, then
		// three tracks, each an unsigned length byte followed by that many bytes.
		index++;
		trans.getFrameData(mAccount, index, 10);										// 主账号
		index += 10;
		trans.getFrameData(mExpireDate, index, 4);										// 有效期
		index += 4;
		trans.getFrameData(mSvr, index, 3);												// 服务代码
		index += 3;
		trans.getFrameData(tmp, index, 1);												// 一磁道数据
		index += 1;
		// A length byte of 0x25 gives a 37-byte track. A zero length sets the track to null and
		// skips only the length byte.
		int len = (tmp[0] & 0x000000FF);
		if (len > 0) {
			track1 = new byte [len];
			trans.getFrameData(track1, index, len);	
			index += len;
		} else 
			track1 = null;
		
		trans.getFrameData(tmp, index, 1);												// 二磁道数据
		index += 1;
		len = (tmp[0] & 0x000000FF);
		if (len > 0) {
			track2 = new byte [len];
			trans.getFrameData(track2, index, len);	
			index += len;
		} else
			track2 = null;
		
		trans.getFrameData(tmp, index, 1);												// 三磁道数据
		index += 1;
		len = (tmp[0] & 0x000000FF);
		if (len > 0) {
			track3 = new byte [len];
			trans.getFrameData(track3, index, len);	
			index += len;
		} else
			track3 = null;
		return 0;
	}
	
	
	/**
	 * These getters return the internal arrays, so changing the returned array changes this
	 * object.
	 */
	public byte[] getExpireDate() {
		return mExpireDate;
	}
	public byte[] getSvr() {
		return mSvr;
	}
	public byte[] getTrack1Data() {
		return track1;
	}
	public byte[] getTrack2Data() {
		return track2;
	}
	public byte[] getTrack3Data() {
		return track3;
	}
	public byte[] getMainAccount () {
		return mAccount;
	}
}
