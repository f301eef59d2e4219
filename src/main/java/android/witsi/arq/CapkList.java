/*
 * Holds parallel lists of 5-byte identifiers, shown as hex strings, and their one-byte index
 * values. It is filled from a raw byte reply by setCapkList or from a Parcel. writeToParcel writes
 * the count, the string array and the int array, the same order the Parcel constructor reads them.
 */
package android.witsi.arq;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class CapkList implements Parcelable
{
	private String TAG = "capkList";
	private boolean D = true;

	private String[] ridList = null;
	private int[] indexList = null;
	private int mcakptNum = 0;

	public CapkList(Parcel in)
	{
		mcakptNum = readCount(in);
		ridList = new String[mcakptNum];
		indexList = new int[mcakptNum];

		in.readStringArray(ridList);
		in.readIntArray(indexList);
	}

	private static int readCount(Parcel in)
	{
		int n = in.readInt();
		// A count above the remaining bytes / 4 cannot fit in the Parcel and is rejected before
		// either array is allocated.
		if (n < 0 || n > in.dataAvail() / 4) {
			throw new BadParcelableException("bad array length: " + n);
		}
		return n;
	}

	public CapkList()
	{
		;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(mcakptNum);
		out.writeStringArray(ridList != null ? ridList : new String[0]);
		out.writeIntArray(indexList != null ? indexList : new int[0]);
	}

	/**
	 * After a count byte, each entry takes 6 bytes: 5 bytes turned into a hex string by
	 * ArqConverts.bytesToHexString, then one unsigned index byte. A count of 2 therefore consumes
	 * 1 + 2 × 6 = 13 bytes from pos.
	 */
	protected void setCapkList(byte[] buff, int pos)
	{
		mcakptNum = buff[pos++]&0xff;

		ridList = new String[mcakptNum];
		indexList = new int[mcakptNum];

		for(int i=0; i<mcakptNum; i++){
			ridList[i] = ArqConverts.bytesToHexString(buff, pos, 5);
			pos += 5;
			indexList[i] = buff[pos++]&0xff;
		}
	}

	public int getCapkNum()
	{
		return mcakptNum;
	}

	public String getCapkRid(int index)
	{
		if (index >= mcakptNum) {
			return null;
		}
		return ridList[index];
	}
	
	public String[] getCapkRidList()
	{
		return ridList;
	}

	/**
	 * Returns -1 for an index at or past the count; a negative index throws.
	 */
	public int getCapkId(int index)
	{
		if (index >= mcakptNum) {
			return -1;
		}
		return indexList[index];
	}

	public int[] getCapkIdList()
	{
		return indexList;
	}

	public static final Parcelable.Creator<CapkList> CREATOR = new Parcelable.Creator<CapkList>()
	{
		public CapkList createFromParcel(Parcel in)
		{
			return new CapkList(in);
		}

		public CapkList[] newArray(int size) {
			return new CapkList[size];
		}
	};
}
