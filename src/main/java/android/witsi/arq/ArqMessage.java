/*
 * Wraps one frame received from the AR processor so it can cross process boundaries as a
 * Parcelable and be decoded on the app side. The constructor splits a 16-bit command word into
 * type (high byte) and id (low byte) and copies the frame bytes; bytes 2 and 3 hold a BCD data
 * length and the data field starts at index 4. getAction maps type and id to an action string, and
 * each Recv method first checks that the message is its own command, then parses the data field
 * from offset 4 into a caller-supplied object or a return value.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ArqMessage implements Parcelable {
	/**
	 * define the string for eventName
	 */
	// Add EMV Define
	public static final String ACTION_EMV_RETURN = "emv.provider.emv_return";
	public static final String ACTION_PROMPT_DIALOG = "emv.provider.prompt_dialog";
	public static final String ACTION_CONFIRM_DIALOG = "emv.provider.confirm_dialog";
	public static final String ACTION_ACCTYPE_SEL_DIALOG = "emv.provider.acctype_Sel_dialog";
	public static final String ACTION_ISSREF_DIALOG = "emv.provider.issRef_dialog";
	public static final String ACTION_CANDIDATE_SEL_DIALOG = "emv.provider.candidate_Sel_dialog";
	public static final String ACTION_CERT_CONFIRM_DIALOG = "emv.provider.cert_confirm_dialog";
	public static final String ACTION_PIN_INPUT_NOTIFICATION = "emv.provider.pin_input_notification";
	public static final String ACTION_PIN_INPUT_CNT = "emv.provider.pin_input_count";
	public static final String ACTION_PIN_FINISH_NOTIFICATION = "emv.provider.pin_finish_notification";
	public static final String ACTION_AMT_INPUT_NOTIFICATION = "emv.provider.amt_input_notification";
	public static final String ACTION_AMT_FINISH_NOTIFICATION = "emv.provider.amt_finish_notification";
	public static final String ACTION_AMT_INPUT_VAL = "emv.provider.amt_input_val";
	public static final String ACTION_RF_POWERDOWN = "emv.provider.rf_power_down";

	// Add Input Define
	public static final String ACTION_INPUT_PIN_INPUT_CNT = "input.provider.pin_input_count";
	public static final String ACTION_INPUT_PIN_FINISH_NOTIFICATION = "input.provider.pin_finish_notification";
	public static final String ACTION_INPUT_AMT_FINISH_NOTIFICATION = "input.provider.amt_finish_notification";
	public static final String ACTION_INPUT_AMT_INPUT_VAL = "input.provider.amt_input_val";

	private int cmdType;
	private int cmdId;
	private int dataLen;
	/**
	 * Whole received frame including the four header bytes; the Recv methods read their data from
	 * index 4 onward.
	 */
	private byte[] FrameCoreDomain;

	private static final String TAG = "Message";
	// translate the eventname, indexed by cmdId
	private String[] mAction = { null, ACTION_EMV_RETURN, null, null, ACTION_RF_POWERDOWN, ACTION_PROMPT_DIALOG,
	        ACTION_CONFIRM_DIALOG, ACTION_ACCTYPE_SEL_DIALOG, ACTION_ISSREF_DIALOG, ACTION_CANDIDATE_SEL_DIALOG,
	        ACTION_CERT_CONFIRM_DIALOG, ACTION_PIN_INPUT_NOTIFICATION, ACTION_PIN_INPUT_CNT,
	        ACTION_PIN_FINISH_NOTIFICATION, null, ACTION_AMT_INPUT_NOTIFICATION, null,
	        ACTION_AMT_FINISH_NOTIFICATION, ACTION_AMT_INPUT_VAL };

	/**
	 * Example: cmdContent 0xE00B gives cmdType 0xE0 and cmdId 0x0B. The bytes are copied one by
	 * one into a new array, so later changes to the caller's array do not reach this message.
	 */
	public ArqMessage(int cmdContent, byte[] msg) {
		cmdType = 0;
		cmdId = 0;
		dataLen = 0;
		FrameCoreDomain = null;

		cmdType = (cmdContent >> 8) & 0xff;
		cmdId = cmdContent & 0xff;

		dataLen = msg.length;

		Log.i(TAG, "cmdType = " + cmdType);
		Log.i(TAG, "cmdId = " + cmdId);

		FrameCoreDomain = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			FrameCoreDomain[i] = msg[i];
		}
	}

	/**
	 * Only types 0xE0 and 0xE3 map to actions. For 0xE0 the id indexes the action table, whose
	 * entries are null where no action exists, e.g. id 0x0B gives ACTION_PIN_INPUT_NOTIFICATION
	 * and any id of 19 or more gives null; for 0xE3 only ids 0x11, 0x12, 0x21 and 0x23 are
	 * recognized.
	 */
	public String getAction() {
		if (cmdType == 0xE0) {
			if (cmdId < mAction.length) {
				return mAction[cmdId];
			}
		} else if (cmdType == 0xE3) {
			if (cmdId == 0x11)
				return ACTION_INPUT_PIN_INPUT_CNT;
			else if (cmdId == 0x12)
				return ACTION_INPUT_PIN_FINISH_NOTIFICATION;
			else if (cmdId == 0x21)
				return ACTION_INPUT_AMT_INPUT_VAL;
			else if (cmdId == 0x23)
				return ACTION_INPUT_AMT_FINISH_NOTIFICATION;
		}
		return null;
	}

	public int getType() {
		return cmdType;
	}

	public int getId() {
		return cmdId;
	}

	public static final Parcelable.Creator<ArqMessage> CREATOR = new Parcelable.Creator<ArqMessage>() {
		public ArqMessage createFromParcel(Parcel source) {
			// Fields are read in the order writeToParcel writes them, and dataLen comes first so
			// msgData is sized to the written array. type * 256 + id rebuilds the command word
			// that the constructor splits again, e.g. 0xE3 and 0x21 give 0xE321.
			int type = source.readInt();
			int id = source.readInt();
			int dataLen = source.readInt();
			byte[] msgData = new byte[dataLen];
			source.readByteArray(msgData);
			int cmdContent = type * 256 + id;
			return new ArqMessage(cmdContent, msgData);
		}

		public ArqMessage[] newArray(int size) {
			return new ArqMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(cmdType);
		dest.writeInt(cmdId);
		dest.writeInt(dataLen);
		dest.writeByteArray(FrameCoreDomain);
	}

	/**
	 * Decodes the two BCD bytes at indices 2 and 3 as the declared data length; a frame shorter
	 * than the four-byte header yields 0.
	 */
	public int getCmdFrameDataLen() {
		int len = 0;

		if (FrameCoreDomain == null || FrameCoreDomain.length < 4) {
			len = 0;
		} else {
			byte[] 	bcd = {FrameCoreDomain[2],FrameCoreDomain[3]};
			len = (int)ArqConverts.bcd2Dec(bcd, 2);
		}

		return len;
	}

	/**
	 * Copies len bytes, starting offset bytes into the data field, into the front of msg. Returns
	 * len on success, -1 if msg is too short or the range passes the declared length or the bytes
	 * actually received, and 0 when the frame has nothing after the header. Example: declared
	 * length 10 and a 14-byte frame allow offset 6 with len 4, copying frame bytes 10 to 13;
	 * offset 7 with len 4 returns -1.
	 */
	public int getCmdFrameData(byte[] msg, int offset, int len) {
		int datalen;

		if (msg.length < len) {
			len = -1;
			Log.e(TAG, "msg buffer not enought for data");
		} else {
			if (FrameCoreDomain == null || FrameCoreDomain.length <= 4) {
				len = 0;
			} else {
				datalen = getCmdFrameDataLen();
				// Both limits are checked because the declared length and the number of bytes
				// actually received can differ.
				if (offset < 0 || len < 0 || (offset + len) > datalen || (offset + len) > FrameCoreDomain.length - 4) {
					len = -1;
					Log.e(TAG, "request data len is out of receive data area");
				} else {
					for (int i = 0; i < len; i++) {
						msg[i] = FrameCoreDomain[4 + i + offset];
					}
				}
			}
		}
		return len;
	}

	/**
	 * Returns -1 for any command other than 0xE0/0x01, -2 without a target and -3 without a
	 * library, in that order; only on success is emvreturn filled from offset 4, and unRegisterAll
	 * is called after that.
	 */
	public int RecvEmvReturn(EmvReturn emvreturn, ArqEmvLib arqEmvLib) {
		if (cmdType != 0xE0 || cmdId != 0x01)
			return -1;
		if (emvreturn == null)
			return -2;
		if (null == arqEmvLib)
			return -3;
		emvreturn.inEmvReturn(FrameCoreDomain, 4);
		arqEmvLib.unRegisterAll();
		return 0;
	}

	/**
	 * Prompt (0x05) and confirm (0x06) dialogs share one layout: the same DialogContent parser is
	 * fed from offset 4.
	 */
	public int RecvPromptDialog(DialogContent dialogContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x05)
			return -1;
		if (dialogContent == null)
			return -2;
		dialogContent.setDialogContent(FrameCoreDomain, offset);
		return 0;
	}

	public int RecvConfirmDialog(DialogContent dialogContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x06)
			return -1;
		if (dialogContent == null)
			return -2;
		dialogContent.setDialogContent(FrameCoreDomain, offset);
		return 0;
	}

	/**
	 * Returns the first data byte without masking, so it is a signed value, or -1 when the message
	 * is not command 0xE0/0x07.
	 */
	public int RecvAcctypeSel() {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x07)
			return -1;
		return (int) FrameCoreDomain[offset];
	}

	public int RecvIssrefDialog(IssRefContent issRefContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x08)
			return -1;
		if (issRefContent == null)
			return -2;
		issRefContent.setIssRefContent(FrameCoreDomain, offset);
		return 0;
	}

	public int RecvCandidateSelDialog(CandidateList candidate) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x09)
			return -1;
		if (candidate == null)
			return -2;
		candidate.setCandidateListList(FrameCoreDomain, offset);
		return 0;
	}

	public int RecvCertConfirmDialog(CertConfirmContent certConfirmContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x0A)
			return -1;
		if (certConfirmContent == null)
			return -2;
		certConfirmContent.setCertConfirmContent(FrameCoreDomain, offset);
		return 0;
	}

	public int RecvPinInputNotification(PinInputContent pinInputContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x0B)
			return -1;
		if (pinInputContent == null)
			return -2;
		pinInputContent.setDialogContent(FrameCoreDomain, offset);
		return 0;
	}

	/**
	 * Accepts both the EMV (0xE0/0x0C) and the input (0xE3/0x11) form of the count; the byte is
	 * masked to 0..255, so -1 only means a different command.
	 */
	public int RecvPinInputCnt() {
		int offset = 4;
		if ((cmdType == 0xE0 && cmdId == 0x0C) || (cmdType == 0xE3 && cmdId == 0x11))
			return (int) (FrameCoreDomain[offset] & 0xFF);
		return -1;
	}

	/**
	 * The first data byte indexes the result table, whose order decides the mapping: 0 is cancel,
	 * 1 enter, up to 8 for encrypt fail. Returns null for another command, a code of 9 or more, or
	 * when the PIN bytes cannot be copied.
	 */
	public ArqInput.PinInputRes RecvPinFinishNotification(byte[] pin) {
		int offset = 4;
		ArqInput.PinInputRes pinInputRes[] = { ArqInput.PinInputRes.PIN_CANCEL, ArqInput.PinInputRes.PIN_ENTER,
		        ArqInput.PinInputRes.PIN_BYPASS, ArqInput.PinInputRes.PIN_TIMEOUT,
		        ArqInput.PinInputRes.PIN_KEY_NOT_SET, ArqInput.PinInputRes.PIN_GET_FAIL,
		        ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED, ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL,
		        ArqInput.PinInputRes.PIN_ENCRYPT_FAIL };
		if ((cmdType == 0xE0 && cmdId == 0x0D) || (cmdType == 0xE3 && cmdId == 0x12)) {
			int res = FrameCoreDomain[offset] & 0xFF;
			if (res >= pinInputRes.length) {
				Log.e(TAG, "unknown pin input result: " + res);
				return null;
			}
			if (ArqInput.PinInputRes.PIN_ENTER == pinInputRes[res]) {
				// PIN bytes follow the result byte, so their count is the declared length minus
				// one; e.g. a declared length of 9 copies 8 bytes from offset 5 into pin.
				int len = this.getCmdFrameDataLen() - 1;
				if (len < 0 || len > FrameCoreDomain.length - offset - 1) {
					Log.e(TAG, "pin data length is out of receive data area");
					return null;
				}
				if (pin == null || pin.length < len) {
					Log.e(TAG, "pin==null || pin.length < len!");
					return null;
				}
				System.arraycopy(FrameCoreDomain, offset + 1, pin, 0, len);
			}
			return pinInputRes[res];
		}
		return null;
	}

	public int RecvAmtInputNotification(AmtInputContent amtInputContent) {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x0F)
			return -1;
		if (amtInputContent == null)
			return -2;
		amtInputContent.setDialogContent(FrameCoreDomain, offset);
		return 0;
	}

	public ArqEmvLib.ConfirmRes RecvAmtFinishNotification() {
		int offset = 4;
		// Any non-zero result byte means ENTER and zero means ESC; null marks a different command.
		ArqEmvLib.ConfirmRes confirmRes = ArqEmvLib.ConfirmRes.ESC;
		if (cmdType != 0xE0 || cmdId != 0x11)
			return null;
		int res = FrameCoreDomain[offset] & 0xFF;
		if (res > 0)
			confirmRes = ArqEmvLib.ConfirmRes.ENTER;
		return confirmRes;
	}

	/**
	 * Unlike RecvAmtInputVal2, this returns only the first data byte, masked to 0..255.
	 */
	public int RecvAmtInputVal() {
		int offset = 4;
		if (cmdType != 0xE0 || cmdId != 0x12)
			return -1;
		return (int) FrameCoreDomain[offset] & 0xFF;
	}

	/**
	 * Reads 6 BCD bytes from offset 4 as an amount in hundredths and builds the decimal text by
	 * hand: val 12345 gives "123.45" and val 7 gives "0.07"; -1 signals a command other than
	 * 0xE3/0x21.
	 */
	public double RecvAmtInputVal2() {
		int offset = 4;
		double res = -1;
		if (cmdType != 0xE3 || cmdId != 0x21)
			return -1;

		long val = ArqConverts.bcd2Dec(FrameCoreDomain, offset, 6);
		res = Double.parseDouble(val / 100 + "." + (val % 100) / 10 + (val % 10));

		return res;
	}

	/**
	 * Input-side (0xE3/0x23) counterpart of RecvAmtFinishNotification, with the same
	 * non-zero-is-ENTER rule.
	 */
	public ArqEmvLib.ConfirmRes RecvAmtFinishNotification2() {
		int offset = 4;
		ArqEmvLib.ConfirmRes confirmRes = ArqEmvLib.ConfirmRes.ESC;
		if (cmdType != 0xE3 || cmdId != 0x23)
			return null;
		int res = FrameCoreDomain[offset] & 0xFF;
		if (res > 0)
			confirmRes = ArqEmvLib.ConfirmRes.ENTER;
		return confirmRes;
	}
}
