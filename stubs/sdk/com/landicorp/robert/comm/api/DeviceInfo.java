// Stand-in for the Landi communication library (not served by any registry): a found reader, written
// from AbstractReader, the app's Landi connection classes and AipSharedPreferences.
package com.landicorp.robert.comm.api;

public class DeviceInfo {
    private String name;
    private String identifier;
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;

    public DeviceInfo() {
    }

    public DeviceInfo(String name, String identifier, CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.name = name;
        this.identifier = identifier;
        this.devChannel = devChannel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The Bluetooth address. */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }
}
