/*
 * Holds a list of numbers shown as hex strings. It is filled from a raw byte reply by
 * setCardBlkList or from a Parcel, and writeToParcel writes the count then the string array in the
 * order the Parcel constructor reads them.
 */
package android.witsi.arq;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class CardBlkList implements Parcelable
{
	private String TAG = "CardBlkList";
	private boolean D = true;

	private String[] cardNoList = null;
	private int mCardBlkNum = 0;

	public CardBlkList(Parcel in)
	{
		mCardBlkNum = readCount(in);
		cardNoList = new String[mCardBlkNum];
		in.readStringArray(cardNoList);
	}

	private static int readCount(Parcel in)
	{
		int n = in.readInt();
		// A count above the remaining bytes / 4 cannot fit in the Parcel, so it is rejected before
		// the array is allocated.
		if (n < 0 || n > in.dataAvail() / 4) {
			throw new BadParcelableException("bad array length: " + n);
		}
		return n;
	}

	public  CardBlkList()
	{
		;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mCardBlkNum);
		out.writeStringArray(cardNoList != null ? cardNoList : new String[0]);
	}

	/**
	 * Entries have variable length: after the count byte, each entry is a length byte k followed
	 * by k bytes rendered as hex. A count of 1 with k = 3 consumes 5 bytes.
	 */
	protected void setCardBlkList(byte[] buff, int pos)
	{
		int k = 0;
		mCardBlkNum = buff[pos++]&0xff;
		cardNoList = new String[mCardBlkNum];

		for (int i = 0; i < mCardBlkNum; i++) {
			k = buff[pos++]&0xff;
			cardNoList[i] = ArqConverts.bytesToHexString(buff, pos, k);
			pos += k;
		}
	}

	public int getCardBlkNum()
	{
		return mCardBlkNum;
	}

	public String getCardBlkCardNo(int index)
	{
		// Checks only the upper bound; a negative index throws.
		if (index >= mCardBlkNum) {
			return null;
		}
		return cardNoList[index];
	}

	public String[] getCardBlkCardNoList()
	{
		return cardNoList;
	}

	public static final Parcelable.Creator<CardBlkList> CREATOR = new Parcelable.Creator<CardBlkList>()
	{
		public CardBlkList createFromParcel(Parcel in)
		{
			return new CardBlkList(in);
		}

		public CardBlkList[] newArray(int size) {
			return new CardBlkList[size];
		}
	};
}
