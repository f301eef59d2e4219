/*
 * Carries an authorization response code and online data string as public fields with setters.
 */
package com.mf.mpos.lefu;

public class PBOCOnlineData {
    public void setAuthRespCode(String rcode){authRespCode = rcode;}
    public void setOnlineData(String onlinedata){onlineData = onlinedata;}
    public String authRespCode;
    public String onlineData;
}
