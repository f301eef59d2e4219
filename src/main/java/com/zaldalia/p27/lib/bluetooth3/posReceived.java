package com.zaldalia.p27.lib.bluetooth3;

/**
 * 接收数据的回调类型，作为 BlueCom(String, posReceived) 与 ConnectDevice.connectDevice 的参数。
 */
public interface posReceived {
}
