/*
 * Describes an audio-port connection of type AUDIOINOUT_V100 that carries only a device listener.
 * It has no string parameters: both the parameter lookup and the key set return null.
 */
package com.newland.me11.mtypex.audioport;

import com.newland.me11.mtype.conn.DeviceConnParams;
import com.newland.me11.mtype.conn.DeviceConnType;
import com.newland.mobjack.DeviceBridge.DeviceListener;

import java.util.Set;

public class AudioPortV100ConnParams implements DeviceConnParams {

	private DeviceListener listener;
	
	/**
	 * Leaves the listener null.
	 */
	public AudioPortV100ConnParams(){
		
	}
	
	public AudioPortV100ConnParams(DeviceListener listener){
		this.listener = listener;
	}
	@Override
	public String getParam(String key) {
		return null;
	}

	@Override
	public Set<String> getParamKeys() {
		return null;
	}

	@Override
	public DeviceConnType getConnectType() {
		return DeviceConnType.AUDIOINOUT_V100;
	}

	public DeviceListener getListener() {
		return listener;
	}

	
}
