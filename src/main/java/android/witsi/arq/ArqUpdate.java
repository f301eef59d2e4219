/*
 * Runs an update exchange with the peer reached through ArqServerFunction, with every request sent
 * under command type 0xC. sendTag announces a file's type, name and 32-byte SHA-256, and sendData
 * pushes numbered chunks of up to 1000 bytes. startUpdate asks the peer to apply a system or
 * application update, and getUpdateResult decodes a 3-byte status record that the caller already
 * holds. Each request builds its own ArqSimpleTransceiver, calls sendRecvMessage and turns the
 * frame's respond code into 0 or a negative result. No transfer state is kept between calls, so
 * the caller must keep the tag, data, start order. A native lock handle is kept in a field from
 * getUpdateLock until releaseUpdateLock.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqUpdate extends ArqServerFunction
{
	/**
	 * Command type shared by every request here; registerProgressListener also uses it as the key
	 * for routing incoming frames to the listener.
	 */
	private static final byte CMD_TYPE_UPDATE = 0xC;
	private static final byte CMD_SEND_TAG = 0x1;
	private static final byte CMD_SEND_DATA = 0x2;
	private static final byte CMD_START_UPDATE = 0x3;
	private static final byte CMD_GET_PROGRESS = 0x4;

	/**
	 * Status codes that are compared either with the frame respond code or with the first two
	 * bytes of a status buffer in getUpdateResult.
	 */
	private static final short ERR_DONE_SUCCESS = 0x0000;
	private static final short ERR_VERIFY_FAILURE = 0x0C02;
	private static final short ERR_PARTITION_NOT_FOUND = 0x0B03;
	private static final short ERR_WRONG_APP_TYPE = 0x0B04;
	private static final short ERR_APP_NOT_EXIST = 0x0B05;

	public static final int FILE_TYPE_SYSTEM = 1;
	public static final int FILE_TYPE_APPLICATION = 2;
	public static final int FILE_TYPE_NORMAL = 3;

	public static final int START_UPDATE_SYSTEM = 0;
	public static final int START_UPDATE_APPLICATION = 1;
	public static final int START_UPDATE_NORMAL = 2;

	/**
	 * Results that only getUpdateResult returns; that method also returns -1 for a short buffer
	 * and -5 for an unlisted status.
	 */
	public static final int RESULT_PARTITION_NOT_FOUND = -2;
	public static final int RESULT_WRONG_APPLICATION_TYPE = -3;
	public static final int RESULT_APPLICATION_NOT_EXIST = -4;

	public static final int MAX_FRAME_DATA_LEN = 1000;

	private ArqReceiverListener mProgressListener = null;
	/**
	 * Holds -1 until getUpdateLock runs; releaseUpdateLock passes on whatever value is stored
	 * here.
	 */
	private int updateFdLock = -1;

	public ArqUpdate(Context context, ArqService service)
	{
		super(context, service);
	}

	public void registerProgressListener(ArqReceiverListener listener)
	{
		mProgressListener = listener;
		registerListener(mProgressListener, CMD_TYPE_UPDATE);
	}

	public void unregisterProgressListener()
	{
		// Removes the listener that was stored last; if none was ever registered, null is passed.
		unregisterListener(mProgressListener);
	}

	/**
	 * Returns 0 on success, -2 for rejected arguments or encoding, -1 when the exchange fails and
	 * -3 for any nonzero respond code.
	 */
	public int sendTag(int type, String fileName, byte[] sha256)
	{
		String TAG = "ArqUpdate.sendTag";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		byte[] fileNameBuff = null;
		int fileNameLen = 0;
		short respond;

		if (type <= 0 || type > 3) {
			Log.e(TAG, "Bad args: type must be: 1 <= type <= 3");
			return -2;
		}

		if (fileName == null) {
			Log.e(TAG, "Bad args: file name is needed.");
			return -2;
		} else {
			if (sha256.length < 32) {
				Log.e(TAG, "Bad args: file sha256 must have 32 bytes.");
				return -2;
			} else {
				// Type 3 (FILE_TYPE_NORMAL) passes with any name; only types 1 and 2 have a fixed
				// file name.
				if (type == FILE_TYPE_SYSTEM) {
					if (!fileName.equals("rxsys.bin")) {
						Log.e(TAG, "Bad args: system file name must be rxsys.bin.");
						return -2;
					}
				}  else if(type == FILE_TYPE_APPLICATION){
					if (!fileName.equals("apprdk.bin")) {
						Log.e(TAG, "Bad args: application file name must be rdpapp.bin.");
						return -2;
					}
				}
			}
		}	

		trans.setArqTimeOut();
		try {
			// Frame body: type byte, name length byte, name bytes, then the first 32 bytes of
			// sha256. For example "rxsys.bin" gives 1 + 1 + 9 + 32 = 43 bytes.
			fileNameBuff = fileName.getBytes("US-ASCII");
			fileNameLen = fileNameBuff.length;

			trans.appendParameter((byte)type);
			trans.appendParameter((byte)fileNameLen);
			trans.appendParameter(fileNameBuff, fileNameLen);
			trans.appendParameter(sha256, 32);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported character set, bad args");
			return -2;
		}

		if (sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_TAG, trans) < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		respond = trans.getFrameRespond();
		if (respond == 0) {
			return 0;
		} else {
			Log.e(TAG, "unknown error: respond = " + respond);
			return -3;
		}
	}

	/**
	 * Returns the frame number that the peer reports back, or -2 for bad arguments, -1 when the
	 * exchange fails, -4 for a failed verification and -5 otherwise.
	 */
	public int sendData(int frameID, byte[] pData, int dataLen)
	{
		String TAG = "ArqUpdate.sendData";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		byte[] msgBinary = null;
		int msgLen = 2;
		short respond = 0;
		int ret = 0;

		if (pData == null || pData.length < dataLen) {
			Log.e(TAG, "Bad args: invalid data buffer pass in.");
			return -2;
		}

		if (dataLen > 1000) {
			Log.e(TAG, "Bad args: data length must be <= 1000");
			return -2;
		}

		trans.setArqTimeOut(8000);

		// 0xFFFF is sent as two raw 0xFF bytes instead of BCD, and the reply number is then read
		// as little-endian binary instead of BCD.
		if (frameID == 0xFFFF) {
			byte[] tmp = {(byte)0xFF, (byte)0xFF};
			trans.appendParameter(tmp, 2);
		} else {
			trans.appendParameterDec2Bcd(frameID, 2);
		}

		// The length goes out as two-byte BCD too, which is why it is capped at 1000 above.
		trans.appendParameterDec2Bcd(dataLen, 2);
		trans.appendParameter(pData, dataLen);

		ret = sendRecvMessage(CMD_TYPE_UPDATE, CMD_SEND_DATA, trans);
		if (ret < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		respond = trans.getFrameRespond();
		// A success respond counts only with exactly 2 data bytes. Any other shape falls through
		// to the checks below and ends as -5, because a respond of 0 is not the verify-failure
		// code.
		if (respond == ERR_DONE_SUCCESS) {
			msgLen = trans.getFrameDataLen();
			if (msgLen == 2) {
				msgBinary = new byte[2];
				ret = trans.getFrameData(msgBinary, 0, 2);
				if (ret == 2) {
					if (frameID == 0xFFFF) {
						// little-endian binary frame id
						int tmp = 0;
						// Example reply {0x05, 0x01} gives 0x0105 = 261.
						tmp = ((msgBinary[1] & 0xff) << 8);
						tmp |= (msgBinary[0] & 0xff);
						return tmp;
					}
					return (int)ArqConverts.bcd2Dec(msgBinary, 2);
				}
				Log.e(TAG, "get frame data failed. ret = " + ret);
			} else {
				Log.e(TAG, "Got frame data length = " + msgLen + " != 2");
			}
		}

		if (respond == ERR_VERIFY_FAILURE) {
			Log.e(TAG, "Download file verify failed.");
			ret = -4;
		} else {
			Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
			ret = -5;
		}

		return ret;
	}

	/**
	 * Only 0 (system) and 1 (application) pass the range check; START_UPDATE_NORMAL (2) is
	 * rejected with -2.
	 */
	public int startUpdate(int type)
	{
		String TAG = "ArqUpdate.startUpdate";
		ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
		short respond;

		if (type < START_UPDATE_SYSTEM || type > START_UPDATE_APPLICATION) {
			Log.e(TAG, "Bad args: 0 <= id <= 1; id = " + type);
			return -2;
		}

		trans.setArqTimeOut();

		trans.appendParameter((byte)type);
		if (sendRecvMessage(CMD_TYPE_UPDATE, CMD_START_UPDATE, trans) < 0) {
			Log.e(TAG, "IO Error!");
			return -1;
		}

		respond = trans.getFrameRespond();
		if (respond == 0) {
			return 0;
		} else {
			Log.e(TAG, "unknown error: respond = " + respond);
			return -3;
		}
	}

	/**
	 * buff[0] and buff[1] form a big-endian status code, and buff[2] is returned as 0..255 on
	 * success. Bytes past index 2 are ignored. For example {0x0B, 0x03, x} gives 0x0B03, which
	 * returns RESULT_PARTITION_NOT_FOUND (-2).
	 */
	public int getUpdateResult(byte[] buff)
	{
		String TAG = "ArqUpdate.getUpdateResult";
		short tmp = 0x0000;
		short respond = 0;

		if (buff.length < 3) {
			Log.e(TAG, "Bad args: updateReturn length = " + buff.length + " != 3");
			return -1;
		}

		// Masking with 0xff before the shift stops a negative byte from sign-extending into the
		// upper bits.
		tmp = (short)((((short)buff[0]) & 0xff ) << 8);
		respond = (short)(tmp | ((short)buff[1] & 0xff ));

		if (respond == ERR_DONE_SUCCESS) {
			return buff[2]&0xff;
		} else if (respond == ERR_PARTITION_NOT_FOUND) {
			Log.e(TAG, "partition not found.");
			return RESULT_PARTITION_NOT_FOUND;
		} else if (respond == ERR_WRONG_APP_TYPE) {
			Log.e(TAG, "wrong application type.");
			return RESULT_WRONG_APPLICATION_TYPE;
		} else if (respond == ERR_APP_NOT_EXIST) {
			Log.e(TAG, "application not exist.");
			return RESULT_APPLICATION_NOT_EXIST;
		} else {
			Log.e(TAG, "unknown error: respond = " + respond);
			return -5;
		}
	}

	public void getUpdateLock()
	{
		updateFdLock = _get_rdp_update_lock();
	}

	public void releaseUpdateLock()
	{
		_release_rdp_update_lock(updateFdLock);
	}

	private static native int _get_rdp_update_lock();
	private static native int _release_rdp_update_lock(int fd);
}
