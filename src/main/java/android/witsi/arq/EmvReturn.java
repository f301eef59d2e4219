/*
 * Holds the outcome of an EMV transaction step, filled by inEmvReturn from a response buffer or
 * rebuilt from a Parcel. The Parcel carries, in order: two ints, the four flags as one boolean
 * array, the 8-byte PIN, the response length and the whole 512-byte response store.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvReturn implements Parcelable {

	public static final Creator<EmvReturn> CREATOR = new Creator<EmvReturn>() {

		@Override
		public EmvReturn createFromParcel(Parcel source) {
			return new EmvReturn(source);
		}

		@Override
		public EmvReturn[] newArray(int size) {
			return new EmvReturn[size];
		}

	};

	private String TAG = "EmvReturn";
	private boolean D = true;

	/**
	 * Field initializers run before this body, so mPin and mIssSresRes already have lengths 8 and
	 * 512. readByteArray needs the parcel's arrays to match these lengths, and writeToParcel
	 * writes them whole.
	 */
	public EmvReturn(Parcel source) {
		boolean[] tmp = new boolean[4];
		mTransRet = source.readInt();
		mResult = source.readInt();
		source.readBooleanArray(tmp);
		mAdviceReq = tmp[0];
		mForceAccept = tmp[1];
		mSignatureReq = tmp[2];
		mPinExist = tmp[3];
		source.readByteArray(mPin);
		mIssSresLen = source.readInt();
		source.readByteArray(mIssSresRes);
	}

	public EmvReturn() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mTransRet);
		dest.writeInt(mResult);
		boolean[] tmp = { mAdviceReq, mForceAccept, mSignatureReq, mPinExist };
		dest.writeBooleanArray(tmp);
		dest.writeByteArray(mPin);
		dest.writeInt(mIssSresLen);
		dest.writeByteArray(mIssSresRes);
	}

	private int mTransRet = 0;
	private int mResult = -1;
	private boolean mAdviceReq = false;// 0 不需要见证 1 需要发送见证（离线）
	private boolean mForceAccept = false;// 0 不强制接受 1 程序强制接受
	private boolean mSignatureReq = false;// 0 不需签字 1 需签字
	private boolean mPinExist = false;
	private byte[] mPin = new byte[8];

	private int mIssSresLen = 0;
	private byte[] mIssSresRes = new byte[512];

	public int getTransRet() {
		return mTransRet;
	}

	public int getResult() {
		return mResult;
	}

	public boolean isAdviceReq() {
		return mAdviceReq;
	}

	public boolean isForceAccept() {
		return mForceAccept;
	}

	public boolean isSignatureReq() {
		return mSignatureReq;
	}

	public boolean isPinExist() {
		return mPinExist;
	}

	public byte[] getPin() {
		return mPin;
	}

	public int getIssSresLen() {
		return mIssSresLen;
	}

	public byte[] getIssSresRes() {
		return mIssSresRes;
	}

	/**
	 * Bytes are signed, so 0x80 to 0xFF count as false like 0; only 0x01 to 0x7F give true.
	 */
	private boolean setBoolean(byte val) {
		return (val > 0) ? true : false;
	}

	protected int inEmvReturn(byte[] out, int pos) {

		int currentPos = pos;
		int parsedLen = 0;

		// A response is parsed only when it starts with two zero bytes; otherwise mTransRet
		// becomes -1 and 0 is returned.
		if (out[currentPos] == 0x00 && out[currentPos + 1] == 0x00) {
			currentPos += 2;
			// Both codes come as 4-byte BCD offset by 10000, so a decoded 10003 gives 3 and 9999
			// gives -1.
			mTransRet = (int) ArqConverts.bcd2Dec(out, currentPos, 4) - 10000;
			currentPos += 4;
			mResult = (int) ArqConverts.bcd2Dec(out, currentPos, 4) - 10000;
			currentPos += 4;

			mAdviceReq = setBoolean(out[currentPos++]);
			mForceAccept = setBoolean(out[currentPos++]);
			mSignatureReq = setBoolean(out[currentPos++]);
			mPinExist = setBoolean(out[currentPos++]);

			// The 8 PIN bytes are present only when the flag is set, which shifts every later
			// field.
			if (mPinExist) {
				System.arraycopy(out, currentPos, mPin, 0, 8);
				currentPos += 8;
			}

			mIssSresLen = (int) ArqConverts.bcd2Dec(out, currentPos, 2);
			currentPos += 2;

			// A bad length resets it to 0, sets mTransRet to -1 and returns 0, while fields parsed
			// earlier keep their new values.
			if (mIssSresLen < 0 || mIssSresLen > mIssSresRes.length
					|| currentPos + mIssSresLen > out.length) {
				mIssSresLen = 0;
				mTransRet = -1;
				return 0;
			}

			if (mIssSresLen > 0) {
				System.arraycopy(out, currentPos, mIssSresRes, 0,
						mIssSresLen);
				currentPos += mIssSresLen;
			}
			parsedLen = currentPos - pos;
		} else {
			mTransRet = -1;
		}

		return parsedLen;

	}

}
