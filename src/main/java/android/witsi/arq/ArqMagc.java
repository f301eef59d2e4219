/*
 * Reads a magnetic stripe card. The caller's MagcCard supplies both the transceiver and the
 * timeout, sendRecvMessage exchanges the read command, and the device's status word is mapped to a
 * negative code. On success the same transceiver is handed back to the card object to parse.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

public class ArqMagc extends ArqServerFunction {
	private static final byte CMD_TYPE_MAGC = (byte)0x03;
	private static final byte CMD_MAGC_READ = (byte)0x01;
	
	private static final short MAGC_SUCCESS = (short)0x0000;
	private static final short MAGC_FAILED = (short)0x0301;
	private static final short MAGC_TIMEOUT = (short)0x0302;
	private static final short MAGC_ECSQUIT = (short)0x0303;
	private static final short MAGC_TRACK1_FAILED = (short)0x0304;
	private static final short MAGC_TRACK2_FAILED = (short)0x0305;
	private static final short MAGC_TRACK3_FAILED = (short)0x0306;
	
	
	public ArqMagc(Context con, ArqService pro) {
		super(con, pro);
	}
	
	/**
	 * Returns -1 on IO failure, -2 for a null card, -3 to -9 for device statuses, or else whatever
	 * the card's parser returns.
	 */
	public int magcRead(MagcCard magc){
		String TAG = "magcRead";
		ArqSimpleTransceiver trans;
		
		if(magc == null){
			Log.e(TAG, "Bad args: magc can't be null.");
			return -2;
		}
		trans = magc.getTransceiver();
		
		// allow one extra second beyond the card's own timeout
		trans.setArqTimeOut(magc.getTimeout() + 1000);
		
		int ret = sendRecvMessage(CMD_TYPE_MAGC, CMD_MAGC_READ, trans);
		if(ret < 0){
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		// A nonzero result here is returned unchanged before the status word is examined.
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		short respond = trans.getFrameRespond();
		
		switch(respond){
		case MAGC_FAILED:
			Log.e(TAG, "Failed: Read magc failed.");
			return -3;
		case MAGC_TIMEOUT:
			Log.e(TAG, "TimeOut: Read magc timeout.");
			return -4;
		case MAGC_ECSQUIT:
			Log.i(TAG, "user press ESC to Quit.");
			return -5;
		case MAGC_TRACK1_FAILED:
			Log.e(TAG, "Failed: Read magc track1 failed.");
			return -6;
		case MAGC_TRACK2_FAILED:
			Log.e(TAG, "Failed: Read magc track2 failed.");
			return -7;
		case MAGC_TRACK3_FAILED:
			Log.i(TAG, "Failed: Read magc track3 failed.");
			return -8;
		case MAGC_SUCCESS:
			// Parsing is left to the card object, and its result is passed straight to the caller.
			ret = magc.analyseTransceiver(trans);
			if(ret != 0){
				Log.e(TAG, "####### Fatal error!!! ######");
			}
			return ret;
		// Any status not listed above, such as 0x0307, yields -9.
		default:
			Log.e(TAG, "###### unknown error: respond = "+
				respond+"; ret = "+ret);
			return -9;
		}
	}
}
