/*
 * Parses a dialog request made of a timeout, a title and a message from a byte buffer. The same
 * values go through a Parcel in a different order: title, message, timeout.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class DialogContent implements Parcelable {
    private String TAG = "CertBlkList";
    private boolean D = true;
    private String mTiTle = null;
    private String mMsg = null;
    private int mTimeOuts = 0;
    
	public static final Creator<DialogContent> CREATOR = new Creator<DialogContent>() {

		@Override
        public DialogContent createFromParcel(Parcel source) {
	        return new DialogContent(source);
        }

		@Override
        public DialogContent[] newArray(int size) {
	        return new DialogContent[size];
        }

	};
    
    public DialogContent(Parcel source){
    	mTiTle = source.readString();
    	mMsg= source.readString();
    	mTimeOuts = source.readInt();
    }
    
    public DialogContent(){

    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(mTiTle);
    	dest.writeString(mMsg);
    	dest.writeInt(mTimeOuts);
    }
    
    protected void setDialogContent(byte[] in,int pos){
    	int currentPos = pos;
    	
		mTimeOuts = in[currentPos++] & 0xFF;
		
		 // Title and message are each a one-byte length followed by that many GBK bytes.
		 int len = in[currentPos++] & 0xFF;
		 try {
			mTiTle = new String(in,currentPos,len,"GBK");
			currentPos += len;
			// The message length byte sits right after the title bytes, so a 4-byte title puts it
			// at pos + 6.
			len = in[currentPos++] & 0xFF;
			mMsg = new String(in,currentPos,len,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    public String getDialogTitle(){
    	return mTiTle;
    }
    public String getDialogMsg(){
    	return mMsg;
    }
    public int getTimeouts(){
    	return mTimeOuts;
    }
}
