/*
 * Holds a list of display strings plus two one-byte settings. It is filled either from a raw byte
 * reply by setCandidateListList or from a Parcel. writeToParcel writes timeout, times, count and
 * the string array, the same order the Parcel constructor reads them.
 */
package android.witsi.arq;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class CandidateList implements Parcelable
{
	private String TAG = "CandidateList";
	private boolean D = true;

	private int mTimeOut = 0;
	private int mTimes = 0;
	private int mNum = 0;
	private String[] mCandidateList = null;

	public CandidateList(Parcel in)
	{
		mTimeOut = in.readInt();
		mTimes = in.readInt();
		mNum = readCount(in);
		mCandidateList = new String[mNum];
		in.readStringArray(mCandidateList);
	}

	private static int readCount(Parcel in)
	{
		int n = in.readInt();
		// Each parcelled string needs at least a 4-byte length word, so a count above the
		// remaining bytes / 4 cannot be real and is rejected before the array is allocated.
		if (n < 0 || n > in.dataAvail() / 4) {
			throw new BadParcelableException("bad array length: " + n);
		}
		return n;
	}

	public CandidateList()
	{
		;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mTimeOut);
		out.writeInt(mTimes);
		out.writeInt(mNum);
		out.writeStringArray(mCandidateList != null ? mCandidateList : new String[0]);
	}

	/**
	 * Reads from pos: a timeout byte, a times byte and a count byte, then for each entry a length
	 * byte followed by that many GBK bytes. For example {30, 3, 1, 2, 'o', 'k'} gives timeout 30,
	 * times 3 and the single name "ok". If decoding fails, that entry stays null but pos still
	 * moves past it.
	 */
	protected void setCandidateListList(byte[] buff, int pos)
	{
		int length = 0;
		mTimeOut = buff[pos++]&0xff;
		mTimes = buff[pos++]&0xff;
		mNum = buff[pos++]&0xff;
		mCandidateList = new String[mNum];

		for (int i = 0; i < mNum; i++) {
			length = buff[pos++]&0xff;
			try {
				mCandidateList[i] = new String(buff, pos, length, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			pos += length;
		}
	}
		
	public int getTimeOuts()
	{
		return mTimeOut;
	}

	public int getOperTimes()
	{
		return mTimes;
	}

	public int getCandidateNum()
	{
		return mNum;
	}

	public String[] getCandidateList()
	{
		return mCandidateList;
	}

	public String getCandidateName(int index) {
		// Checks only the upper bound; a negative index throws.
		if (mNum <= index)
			return null;
		return mCandidateList[index];
	}

	public static final Parcelable.Creator<CandidateList> CREATOR = new Parcelable.Creator<CandidateList>()
	{
		public CandidateList createFromParcel(Parcel in)
		{
			return new CandidateList(in);
		}

		public CandidateList[] newArray(int size) {
			return new CandidateList[size];
		}
	};
}
