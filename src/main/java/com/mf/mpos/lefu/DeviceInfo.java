/*
 * Mutable holder for a device's connection channel, identifier and name. The channel starts as
 * Bluetooth until setDevChannel replaces it.
 */
package com.mf.mpos.lefu;

import com.mf.mpos.pub.CommEnum;

public class DeviceInfo {
    CommEnum.CONNECTMODE mode = CommEnum.CONNECTMODE.BLUETOOTH;
    public void setDevChannel(CommEnum.CONNECTMODE type){mode = type;}
    public void setIdentifier(String dev){identifier  = dev;}
    public void setName(String name){this.name = name;}
    public CommEnum.CONNECTMODE getDevChannel(){return mode;}
    public String getIdentifier(){return identifier;}
    public String getName(){return name;}
    String identifier;
    String name;
}
