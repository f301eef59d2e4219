package android.witsi.arq;

import android.content.Context;
import android.util.Log;

/**
 * Wraps the key-management command group (type 0x0A) of the ARQ link; each public method sends one
 * sub-command and maps the device's 16-bit response code to a small negative int.
 */
public class ArqKeyRel extends ArqServerFunction {
	private static final byte CMD_TYPE_KEYREL = (byte) 0x0A;
	private static final byte CMD_CLEAR_ALL_KEYGRPS = (byte) 0x01;
	private static final byte CMD_CLEAR_SPE_KEYGRP  = (byte) 0x02;
	private static final byte CMD_IMPORT_MAIN_KEYGRP = (byte) 0x03;
	private static final byte CMD_IMPORT_WORK_KEYGRP = (byte) 0x04;
	private static final byte CMD_SET_CURRENT_KEYGRP = (byte) 0x05;
	
	private static final byte CMD_GET_CURRENT_KEYGRP = (byte) 0x06;
	private static final byte CMD_GET_KEYGRP_STATUS = (byte) 0x07;
	private static final byte CMD_GET_KEY_INJECTION = (byte) 0x08;
	private static final byte CMD_GET_CRL_INJECTION = (byte) 0x09;
	
	
	/**
	 * Device response codes for this command group. Each method maps only the codes it expects and
	 * reports any other code as its last "unknown error" value.
	 */
	private static final short KEYREL_SUCCESS = (short) 0x0000;
	private static final short KEYREL_INVALID_KEY_TYPE = (short) 0x0A01;
	private static final short KEYREL_INVALID_KEY_GRPID = (short) 0x0A02;
	private static final short KEYREL_INVALID_WKEY_TYPE = (short) 0x0A03;
	private static final short KEYREL_INVALID_KEY_LENGTH = (short) 0x0A04;
	
	private static final short KEYREL_INVALID_KEY_INJECTION = (short) 0x0A05;
	private static final short KEYREL_INVALID_CRL_INJECTION = (short) 0x0A06;
	
	private static final short Current_KeyGroup_NotSet = (short) 0x0A08;
	private static final short Key_Not_Exist = (short) 0x0A07;
	
	public ArqKeyRel(Context con, ArqService pro) {
		super(con, pro);
	}
	
	/**
	 * <dt>Description  :  clear all key groups
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : unknown error.
	 */
	public int clearAllKeyGroups() {
		String TAG = "ArqKeyRel.clearAllKeyGroups";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_ALL_KEYGRPS, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "clear all key group success.");
			return 0;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -2;
		}
	}

	
	/**
	 * <dt>Description  :  clear specified key group
	 * @param fid key file id, one of {@code ArqDef.ARQ_KFID_*}
	 * @param gid key group id
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : invalid key type
	 * <br>{@code -3} : invalid key group id
	 * <br>{@code -4} : unknown error.
	 */
	public int clearSpeKeyGroup(int fid, int gid) {
		String TAG = "ArqKeyRel.clearSpeKeyGroup";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		trans.appendParameter((byte)fid);
		trans.appendParameter((byte)gid);
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_CLEAR_SPE_KEYGRP, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		// A non-zero result from check83TypeRespond is passed straight to the caller, so callers
		// can get values outside the ones listed in each method's javadoc.
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "clear specified key group success.");
			return 0;
		} else if (respond == KEYREL_INVALID_KEY_TYPE) {
			Log.e(TAG, "invalid key type.");
			return -2;
		} else if (respond == KEYREL_INVALID_KEY_GRPID) {
			Log.e(TAG, "invalid key group id.");
			return -3;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -4;
		}
	}
	
	
	/**
	 * <dt>Description  :  import Main Key  group
	 * @param fid key file id, one of {@code ArqDef.ARQ_KFID_*}
	 * @param gid key group id
	 * @param keybuf  buffer for main key
	 * @param keylen  key length in bytes. It must be:
	 * <br> 8 bytes for DES KEY with/without KCV
	 * <br> 16 bytes for 3DES KEY with/without KCV
	 * @param verbuf verify key data encrypted with main key, NULL for no verify key
	 * @param verlen length of verify data in bytes, be 0 for no verify key.
	 *  it's multiple of 8 bytes (DES BLOCK LENGTH).
	 * @param valbuf  Key validity, 4 bytes.
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : bad arguments.
	 * <br>{@code -3} : invalid key type
	 * <br>{@code -4} : invalid key group id
	 * <br>{@code -5} : invalid key length
	 * <br>{@code -6} : unknown error.
	 */
	public int importMainKeyGroup(int fid, int gid, byte[] keybuf, int keylen,
			byte[] verbuf, int verlen, byte[] valbuf) {
		String TAG = "ArqKeyRel.importMainKeyGroup";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		// Only 8 or 16 byte keys are accepted. The length goes out as a single byte, so this check
		// also keeps it from being truncated by the cast.
		if(keylen != 8 && keylen != 16) {
			Log.e(TAG, "bad args: keylen = "+keylen);
			return -2;
		}
		
		if(keybuf == null || keybuf.length < keylen) {
			if(keybuf == null) Log.e(TAG, "Bad args: keybuf == null.");
			else Log.e(TAG, "bad args: keylen = "+keylen+"; keybuf.length = "+keybuf.length);
			return -2;
		}
		
		// A null verbuf with any verlen is allowed here; it takes the "no verify data" branch
		// below.
		if(verbuf != null && verbuf.length < verlen) {
			Log.e(TAG, "bad args: verlen = "+verlen+
					"; verbuf.length = "+verbuf.length);
			return -2;
		}
		
		// valbuf is only checked when non-null. With verify data present, a null valbuf still
		// reaches appendParameter(valbuf, 4).
		if(valbuf != null && valbuf.length < 4) {
			Log.e(TAG, "Bad args: valbuf.length = "+valbuf.length);
			return -2;
		}
		
		trans.setArqTimeOut();
		// Frame layout: fid, gid, keylen, key bytes, then either (verlen, verify bytes, 4 validity
		// bytes) or a single 0 byte meaning no verify data.
		trans.appendParameter((byte)fid);
		trans.appendParameter((byte)gid);
		trans.appendParameter((byte) keylen);
		trans.appendParameter(keybuf, keylen);
		// The validity bytes are only sent together with verify data. Without verify data, valbuf
		// is ignored.
		if(verbuf != null && verlen > 0) {
			// verlen is cast to one byte, so a length above 255 would wrap in the length field.
			trans.appendParameter((byte) verlen);
			trans.appendParameter(verbuf, verlen);
			trans.appendParameter(valbuf, 4);
		} else {
			trans.appendParameter((byte) 0);
		}
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_MAIN_KEYGRP, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "import main key group success.");
			return 0;
		} else if (respond == KEYREL_INVALID_KEY_TYPE) {
			Log.e(TAG, "invalid key type.");
			return -3;
		} else if (respond == KEYREL_INVALID_KEY_GRPID) {
			Log.e(TAG, "invalid key group id.");
			return -4;
		} else if (respond == KEYREL_INVALID_KEY_LENGTH) {
			Log.e(TAG, "invalid key length.");
			return -5;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -6;
		}
	}
	
	/**
	 * <dt>Description  :  import Work Key  group
	 * @param fid key file id, one of {@code ArqDef.ARQ_KFID_*}
	 * @param gid key group id
	 * @param wktype work key type: {@code 0x00} PIN;
	 * {@code 0x01} MAC; {@code 0x02} DATA.
	 * @param keybuf  buffer for work key
	 * @param keylen  key length in bytes. It must be:
	 * <br> 8 bytes for DES KEY with/without KCV
	 * <br> 16 bytes for 3DES KEY with/without KCV
	 * @param verbuf verify key data encrypted with main key, NULL for no verify key
	 * @param verlen length of verify data in bytes, be 0 for no verify key.
	 *  it's multiple of 8 bytes (DES BLOCK LENGTH).
	 * @param valbuf  Key validity, 4 bytes.
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : bad arguments.
	 * <br>{@code -3} : invalid key type
	 * <br>{@code -4} : invalid key group id
	 * <br>{@code -5} : invalid work key type
	 * <br>{@code -6} : invalid key length
	 * <br>{@code -7} : unknown error.
	 */
	public int importWorkKeyGroup(int fid, int gid, int wktype, byte[] keybuf, int keylen,
			byte[] verbuf, int verlen, byte[] valbuf) {
		String TAG = "ArqKeyRel.importWorkKeyGroup";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		// The same argument rules as importMainKeyGroup apply here.
		if(keylen != 8 && keylen != 16) {
			Log.e(TAG, "bad args: keyLen = "+keylen);
			return -2;
		}
		
		if(keybuf == null || keybuf.length < keylen) {
			if(keybuf == null) Log.e(TAG, "Bad args: keybuf == null");
			else Log.e(TAG, "bad args: keyLen = "+keylen+
					"; keybuf.length = "+keybuf.length);
			return -2;
		}
		
		if(verbuf != null && verbuf.length < verlen) {
			Log.e(TAG, "bad args: verlen = "+verlen+
					"; verbuf.length = "+verbuf.length);
			return -2;
		}
		
		if(valbuf != null && valbuf.length < 4) {
			Log.e(TAG, "Bad args: valbuf.length = "+valbuf.length);
			return -2;
		}
		
		trans.setArqTimeOut();
		// The frame matches the main-key layout with the work key type byte inserted after gid.
		trans.appendParameter((byte)fid);
		trans.appendParameter((byte)gid);
		trans.appendParameter((byte)wktype);
		trans.appendParameter((byte) keylen);
		trans.appendParameter(keybuf, keylen);
		if(verbuf != null && verlen > 0) {
			trans.appendParameter((byte) verlen);
			trans.appendParameter(verbuf, verlen);
			trans.appendParameter(valbuf, 4);
		} else {
			trans.appendParameter((byte) 0);
		}
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_IMPORT_WORK_KEYGRP, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "import WORK key group success.");
			return 0;
		} else if (respond == KEYREL_INVALID_KEY_TYPE) {
			Log.e(TAG, "invalid key type.");
			return -3;
		} else if (respond == KEYREL_INVALID_KEY_GRPID) {
			Log.e(TAG, "invalid key group id.");
			return -4;
		} else if (respond == KEYREL_INVALID_WKEY_TYPE) {
			Log.e(TAG, "invalid Work key type.");
			return -5;
		} else if (respond == KEYREL_INVALID_KEY_LENGTH) {
			Log.e(TAG, "invalid key length.");
			return -6;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -7;
		}
	}
	
	/**
	 * <dt>Description  :  set current key group
	 * @param fid key file id, one of {@code ArqDef.ARQ_KFID_*}
	 * @param gid key group id
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : invalid key type
	 * <br>{@code -3} : invalid key group id
	 * <br>{@code -4} : unknown error.
	 */
	public int setCurKeyGroup(int fid, int gid) {
		String TAG = "ArqKeyRel.setCurKeyGroup";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		trans.setArqTimeOut();
		trans.appendParameter((byte)fid);
		trans.appendParameter((byte)gid);
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_SET_CURRENT_KEYGRP, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "set current key group success.");
			return 0;
		} else if (respond == KEYREL_INVALID_KEY_TYPE) {
			Log.e(TAG, "invalid key type.");
			return -2;
		} else if (respond == KEYREL_INVALID_KEY_GRPID) {
			Log.e(TAG, "invalid key group id.");
			return -3;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -4;
		}
	}
	
	/**
	 * <dt>Description  :  get current key group
	 * @param retbuf buffer for return value, two bytes: 
	 * the first byte for key file Id, and the second for group id
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : invalid arguments.
	 * <br>{@code -3} : unknown error.
	 */
	public int getCurKeyGroup(byte[] retbuf) {
		String TAG = "ArqKeyRel.getCurKeyGroup";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		// Check the buffer before any I/O so a bad buffer never costs a round trip.
		if(retbuf == null || retbuf.length < 2) {
			if(retbuf == null) Log.e(TAG, "Bad args: retbuf == null.");
			else Log.e(TAG,"Bad args: retbuf.length = "+
					retbuf.length+" < 2");
			return -2;
		}
		
		trans.setArqTimeOut();
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CURRENT_KEYGRP, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			// A success response is only accepted when it carries exactly two bytes (file id,
			// group id). Any other payload falls through to -3.
			if(trans.getFrameDataLen() == 2) {
				ret = trans.getFrameData(retbuf, 0, 2);
				if(ret == 2) return 0;
			} else {
				Log.e(TAG, "Got Frame data length failed.");
			}
		} 
		// This line is reached both for non-success codes and for success with a malformed
		// payload, so ret may hold a copy count rather than an I/O result.
		Log.e(TAG, "unknown error: respond = "+respond+"; ret = "+ret);
		return -3;
		
	}
	
	/**
	 * <dt>Description  :  get the specified key group's statuses
	 * @param fid key file id, one of {@code ArqDef.ARQ_KFID_*}
	 * @param gid key group id
	 * @param stabuf  buffer for status, be a byte, and each bit indicates:
	 *         bit 0 : 0 for no main key exist, 1 for main key exist.
 	 *         bit 1 : 0 for no verity data exist, 1 intact verity data exist.
 	 *         bit 2 : 0 for no PIN work key exist, 1 PIN work key exist.
 	 *         bit 3 : 0 for no MAC work key exist, 1 MAC work key exist.
 	 *         bit 4 : 0 for no DATA work key exist, 1 DATA work key exist.
 	 *         bit 5 - 7 : reserved.
	 * @return {@code 0} : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : invalid arguments.
	 * <br>{@code -3} : invalid key type.
	 * <br>{@code -4} : invalid key group id.
	 * <br>{@code -5} : unknown error.
	 */
	public int getKeyGroupStatus(int fid, int gid, byte[] stabuf) {
		String TAG = "ArqKeyRel.getKeyGroupStatus";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		
		// Only null is rejected. A zero-length stabuf passes this check and makes the one-byte
		// copy below fail, which ends in -5.
		if(stabuf == null) {
			Log.e(TAG, "Bad args: stabuf == null.");
			return -2;
		}
		
		trans.setArqTimeOut();
		trans.appendParameter((byte)fid);
		trans.appendParameter((byte)gid);
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEYGRP_STATUS, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}
		
		ret = trans.check83TypeRespond();
		if(ret != 0) return ret;
		
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			if(trans.getFrameDataLen() == 1) {
				ret = trans.getFrameData(stabuf, 0, 1);
				if(ret == 1)  return 0;
			} else {
				// ret here still holds check83TypeRespond's 0, not the actual data length.
				Log.e(TAG, "Got frame data length = "+
						ret+"!= 1");
			}
		} 
		// A success response whose payload is not one byte drops through this chain to -5.
		if (respond == KEYREL_INVALID_KEY_TYPE) {
			Log.e(TAG, "invalid key type.");
			return -3;
		} else if (respond == KEYREL_INVALID_KEY_GRPID) {
			Log.e(TAG, "invalid key group id.");
			return -4;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond+"; ret = "+ret);
			return -5;
		}
	}
	
	/**
	 * <dt>Description  :  key injection
	 * @return the 4-byte BCD value of the response, decoded : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : Key Inject Fail
	 * <br>{@code -3} : unknown error.
	 */
	public int keyInjection() {
		String TAG = "ArqKeyRel.keyInjection";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		// Injection waits up to 90 s instead of the default timeout, which leaves room for the
		// slower injection exchange on the device.
		trans.setArqTimeOut(90*1000);
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_KEY_INJECTION, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		// This method skips check83TypeRespond, unlike the group commands, so only the frame
		// response code is examined.
		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "clear all key group success.");
			byte[] out = new byte[4];
			// The return value of getFrameData is not checked. If fewer than 4 bytes arrive, the
			// unfilled bytes stay zero and are still decoded.
			trans.getFrameData(out, 0, 4);
			// The payload is four BCD bytes decoded to decimal; for example 00 00 12 34 gives
			// 1234. A successful result is therefore always >= 0.
			return (int)ArqConverts.bcd2Dec(out, 0, 4);
		} else if (respond == KEYREL_INVALID_KEY_INJECTION) {
			Log.e(TAG, "Key Inject Fail");
			return -2;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -3;
		}
	}

	/**
	 * <dt>Description  :  CRL injection
	 * @return the 4-byte BCD value of the response, decoded : Success
	 * <br>{@code -1} : IO error.
	 * <br>{@code -2} : Crl Inject Fail
	 * <br>{@code -3} : unknown error.
	 */
	public int crlInjection() {
		String TAG = "ArqKeyRel.keyInjection";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		// This uses the same 90 s timeout and response handling as keyInjection.
		trans.setArqTimeOut(90*1000);
		
		int ret = sendRecvMessage(CMD_TYPE_KEYREL, CMD_GET_CRL_INJECTION, trans);
		
		if(ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		short respond = trans.getFrameRespond();
		if(respond == KEYREL_SUCCESS) {
			Log.i(TAG, "clear all key group success.");
			byte[] out = new byte[4];
			trans.getFrameData(out, 0, 4);
			return (int)ArqConverts.bcd2Dec(out, 0, 4);
		} else if (respond == KEYREL_INVALID_CRL_INJECTION) {
			Log.e(TAG, "Crl Inject Fail");
			return -2;
		} else {
			Log.e(TAG, "unknown error: respond = "+respond);
			return -3;
		}
	}
}
