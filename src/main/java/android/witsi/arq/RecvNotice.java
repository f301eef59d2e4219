/*
 * Stores one received frame as a private copy, together with its command type, command id and a
 * ready flag.
 */
package android.witsi.arq;

import android.util.Log;

public class RecvNotice {
	private static final String TAG = "RecvNotice";
	private int dataLen;
	private int cmdType;
	private int cmdId;
	private boolean retFrameReady;
	private byte[] tmpBuf = null;
	
	public RecvNotice () {
		
	}
	
	public int putArrayBytes (byte in[]) {
		dataLen = in.length;
		// The input is copied, so later changes to the caller's array do not affect the stored
		// frame.
		tmpBuf = new byte[dataLen];
		for (int i=0; i<dataLen; i++) {
			tmpBuf[i] = in[i];
		}
		return 0;
	}
	
	/**
	 * The out array must hold at least the stored length. Returns -2 when no frame has been stored
	 * yet.
	 */
	public int readArrayBytes (byte[] out) {
		if (null != tmpBuf) {
			for (int i=0; i<dataLen; i++) {
				out[i] = tmpBuf[i];
			}
		} else {
			Log.e(TAG, "Bad args: outBuf == null.");
			return -2;
		}
		return 0;
	}
	
	public void setTypeAndId (byte type, byte id) {
		// Both bytes are masked, so the stored type and id stay in 0 to 255.
		cmdType = type & 0xff;
		cmdId = id & 0xff;
	}
	
	public int getType () {
		return cmdType;
	}
	
	public int getId () {
		return cmdId;
	}
	
	public void setRecvFlag (boolean rdy) {
		retFrameReady = rdy;
	}
	public boolean getRecvFlag () {
		return retFrameReady;
	}
}
