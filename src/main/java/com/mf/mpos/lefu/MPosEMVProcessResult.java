/*
 * Holds card data read during EMV processing (track 2, the expiry field and the PAN serial) as
 * plain strings with getters and setters.
 */
package com.mf.mpos.lefu;

public class MPosEMVProcessResult {
    public void setTrack2(String track2){this.track2 = track2;}
    public void setExpireData(String data){expireData = data;}
    public void setPanSerial(String serial){panSerial = serial;}
    public String getTrack2(){return track2;}
    public String getExpireData(){return expireData;}
    public String getPanSerial(){return panSerial;}
    String track2;
    String expireData;
    String panSerial;
}
