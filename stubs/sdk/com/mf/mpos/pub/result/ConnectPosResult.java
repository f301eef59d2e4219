// Stand-in for the MF (MoFang) reader SDK (not served by any registry): ConnectPosResult, the result
// of Controler.connectPos with the fields its callers use.
package com.mf.mpos.pub.result;

public class ConnectPosResult {
    public boolean bConnected;
    public String errmsg;
    public int audioBpsBase;
}
