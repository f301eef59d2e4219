/*
 * Reads a timeout and a length-prefixed GBK PAN string from a byte buffer, and carries the PAN and
 * then the timeout through a Parcel.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class IssRefContent implements Parcelable {
    private String TAG = "CertBlkList";
    private boolean D = true;
    private String mPan = null;
    private int mTimeOuts = 0;
    
	public static final Creator<IssRefContent> CREATOR = new Creator<IssRefContent>() {

		@Override
        public IssRefContent createFromParcel(Parcel source) {
	        return new IssRefContent(source);
        }

		@Override
        public IssRefContent[] newArray(int size) {
	        return new IssRefContent[size];
        }

	};
    
    public IssRefContent(Parcel source){
    	mPan = source.readString();
    	mTimeOuts = source.readInt();
    }
    
    public IssRefContent(){

    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mPan);
    	dest.writeInt(mTimeOuts);
    }
    

    protected void setIssRefContent(byte[] in,int pos){
    	int currentPos = pos;
    	mTimeOuts = in[currentPos++] & 0xFF;
    	
    	// One unsigned length byte, 0 to 255, comes before the PAN bytes, so the PAN starts at pos
    	// + 2.
    	int len = in[currentPos++] & 0xFF;
		try {
			mPan = new String(in,currentPos,len,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    
    public String getPan(){
    	return mPan;
    }
    public int getTimeouts(){
    	return mTimeOuts;
    }
    
}
