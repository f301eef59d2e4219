/*
 * Holds parallel arrays of entries, each with a RID string, an index and a serial number.
 * setCertBlkList fills them from a raw byte buffer, or the Parcel constructor fills them from a
 * Parcel, and writeToParcel writes them back as the count followed by the arrays. All three arrays
 * share one length, mCertBlkNum, which the per-entry getters use as their upper bound.
 */
package android.witsi.arq;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public class CertBlkList implements Parcelable {
    private String TAG = "CertBlkList";
    private boolean D = true;
    private String[] ridList = null;
    private int[] snList = null;
    private int[] indexList = null;
    private int mCertBlkNum = 0;
    
    
	public static final Creator<CertBlkList> CREATOR = new Creator<CertBlkList>() {

		@Override
        public CertBlkList createFromParcel(Parcel source) {
	        return new CertBlkList(source);
        }

		@Override
        public CertBlkList[] newArray(int size) {
	        return new CertBlkList[size];
        }

	};
    
    public CertBlkList(Parcel source){
    	mCertBlkNum = source.readInt();
    	// Rejects negative counts and any count larger than the bytes left in the parcel before
    	// allocating, so a corrupt count cannot force a huge allocation.
    	if (mCertBlkNum < 0 || mCertBlkNum > source.dataAvail()) {
    		throw new BadParcelableException("Invalid CertBlkList count: " + mCertBlkNum);
    	}
    	ridList = new String[mCertBlkNum];
    	snList = new int[mCertBlkNum];
    	indexList = new int[mCertBlkNum];
    	// These reads fill the pre-sized arrays, so their order must mirror writeToParcel: RIDs,
    	// then serials, then indexes.
    	source.readStringArray(ridList);
    	source.readIntArray(snList);
    	source.readIntArray(indexList);
    }
    
    public CertBlkList(){

    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(mCertBlkNum);
    	// A default-constructed list writes count 0 with empty arrays, which the Parcel
    	// constructor reads back as zero-length arrays.
    	dest.writeStringArray(ridList != null ? ridList : new String[0]);
    	dest.writeIntArray(snList != null ? snList : new int[0]);
    	dest.writeIntArray(indexList != null ? indexList : new int[0]);
    }
    
    protected void setCertBlkList(byte[] in,int pos){
    	int currentPos = pos;
		// The first byte is an unsigned count from 0 to 255. Each entry then takes 9 bytes: 5 for
		// the RID, 1 for the index and 3 for the serial, so a count of 2 reads 19 bytes from pos.
		mCertBlkNum = in[currentPos++] & 0xFF ;
    	ridList = new String[mCertBlkNum];
    	snList = new int[mCertBlkNum];
    	indexList = new int[mCertBlkNum];
    	for(int i = 0 ; i < mCertBlkNum ; i ++){
    		ridList[i] = ArqConverts.bytesToHexString(in,currentPos, 5);
    		currentPos += 5 ;
    		// On the wire the index comes before the serial, the reverse of the Parcel order.
    		indexList[i] = in[currentPos++] & 0xFF;
    		snList[i] = (int) ArqConverts.bcd2Dec(in, currentPos, 3);
    		currentPos += 3 ;
    	}
    }
    
    public int getCertBlkNum(){
    	return mCertBlkNum;
    }
    public int getCertBlkIndex(int id){
    	// Ids at or past the count return 0 instead of throwing; getCertBlkRID returns null in the
    	// same case.
    	if(id >= mCertBlkNum){
    		return 0;
    	}
    	else{
    		return indexList[id] ;
    	}
    }
    public int[] getCertBlkIndexList(){
    	// Returns the internal array itself, which is null until setCertBlkList or the Parcel
    	// constructor has run.
    	return this.indexList ;
    }
    public int getCertBlkSn(int id){
    	if(id >= mCertBlkNum){
    		return 0;
    	}
    	else{
    		return snList[id] ;
    	}
    }
    public int[] getCertBlkSnList(){
    	return this.snList ;
    }
    public String getCertBlkRID(int id){
    	if(id >= mCertBlkNum){
    		return null;
    	}
    	else{
    		return ridList[id] ;
    	}
    }
    public String[] getCertBlkRIDList(){
    	return ridList ;
    }
}
