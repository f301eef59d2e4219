/*
 * Carries two values from a device frame, timeout and PIN type, across processes as a Parcelable.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;

public class PinInputContent implements Parcelable {
	private int mTimeOuts = 0;
	private int mType = 0;
	
	public PinInputContent () { }
	
	public PinInputContent (Parcel in) {
		mTimeOuts = in.readInt();
		mType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mTimeOuts);
		dest.writeInt(mType);
	}
	
    public static final Creator<PinInputContent> CREATOR = new Creator<PinInputContent>() {

		@Override
		public PinInputContent createFromParcel(Parcel in) {
			return new PinInputContent(in);
		}
		@Override
		public PinInputContent[] newArray(int size) {
			return new PinInputContent[size];
		}
	};
	
	protected void setDialogContent (byte[] data, int idx) {
		int index = idx;
		// Two consecutive bytes are read as unsigned values, so each lies in 0 to 255.
		mTimeOuts = (data[index++] & 0xff);
		mType = (data[index++] & 0xff);
		return;
	}
	
	public int getType () {
		return mType;
	}

	public int getTimeouts () {
		return mTimeOuts;
	}
	
	/**
	 * Maps the given code, not the stored type, to a label; codes other than 1 to 4 give null.
	 */
	public String getTypeString (int type) {
		String typeString = null;
		switch (type) {
		case 1: typeString = "脱机密码"; break;
		case 2: typeString = "最后一次脱机密码"; break;
		case 3: typeString = "联机密码"; break;
		case 4: typeString = "转账密码"; break;
		default: break;
		}
		return typeString;
	}
}
