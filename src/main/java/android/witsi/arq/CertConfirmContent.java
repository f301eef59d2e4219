/*
 * Decodes a certificate-confirmation request from a byte buffer into a timeout, a certificate-type
 * label and a certificate number. The same three values go through a Parcel in that order.
 */
package android.witsi.arq;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

public class CertConfirmContent implements Parcelable {
    private String TAG = "CertBlkList";
    private boolean D = true;
    private int mTimeOuts = 0;
    private String mCertType = null;
    private String mCertNo = null;
    
    
	public static final Creator<CertConfirmContent> CREATOR = new Creator<CertConfirmContent>() {

		@Override
        public CertConfirmContent createFromParcel(Parcel source) {
	        return new CertConfirmContent(source);
        }

		@Override
        public CertConfirmContent[] newArray(int size) {
	        return new CertConfirmContent[size];
        }

	};
    
    public CertConfirmContent(Parcel source){
    	mTimeOuts = source.readInt();
    	mCertType = source.readString();
    	mCertNo= source.readString();
    }
    
    public CertConfirmContent(){

    }
    
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(mTimeOuts);
    	dest.writeString(mCertType);
    	dest.writeString(mCertNo);
    }

    protected void setCertConfirmContent(byte[] in,int pos){
    	int currentPos = pos;
    	
		mTimeOuts = in[currentPos++] & 0xFF;
		
		 // The type code is turned into a fixed text label at once, so the raw code is not kept.
		 int type = in[currentPos++] & 0xFF;
		 mCertType = getCertType(type);
		 
		 // The number is length-prefixed: one unsigned byte gives 0 to 255 GBK-encoded bytes that
		 // follow it.
		 int len = in[currentPos++] & 0xFF;
		 try {
			mCertNo = new String(in,currentPos,len,"GBK");
			currentPos += len;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    
    private String getCertType(int type){
    	String ct = null;
    	// Codes 0 to 4 each map to their own label; code 5 and every other value share the default
    	// label.
    	switch(type){
    	case 0 :
    		ct = "身份证";
    		break;
    	case 1 :
    		ct = "军官证";
    		break;
    	case 2 :
    		ct = "护照";
    		break;
    	case 3 :
    		ct = "入境证";
    		break;
    	case 4 :
    		ct = "临时身份证";
    		break;
    	case 5 :
    		ct = "其他";
    		break;
    	default :
    		ct = "其他";
    	}
    	return ct;
    }
    
    public int getTimeOut(){
    	return mTimeOuts;
    }
    public String getCertType(){
    	return mCertType;
    }
    public String getCertNo(){
    	return mCertNo;
    }
}
