// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosDeviceInfo, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
    public Byte manufacturerCode;
    public String deviceSN;
    public String pinpadSN;
    public String userSoftVer;
    public String ctrlSoftVer;
    public String bootSoftVer;
    public String filesysSoftVer;
    public String clientSN;
    public String hardwareVer;
    public String hardwareSN;
    public byte[] emvParamVersion;
    public String ksn;
    public byte[] publicKeyVersion;
    public MPosCapability capability;
    public String electPercent;
}
