/*
 * Extends the ME11 board protocol. One call opens the card reader for the given module types and
 * returns an ME11SwipResult, and another reads the device information.
 */
package com.newland.me11.mtype.module.external.me11;

import com.newland.me11.mtype.DeviceInfo;
import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.pin.WorkingKey;
import com.newland.me11.mtype.module.common.swiper.SwiperReadModel;

import java.util.concurrent.TimeUnit;

/**
 * ME11芯片板上协议扩展接口
 * 
 * 
 */
public interface ME11External extends Module {

	public static final String MODULE_NAME = "ME11_EXTERNAL";

	/**
	 * trackEncryAlgoMode is a raw byte here, not the TrackSecurityPaddingType enum that the Swiper
	 * reads take.
	 */
	public ME11SwipResult openCardReader(ModuleType[] moduleTypes, long timeout, TimeUnit unit, SwiperReadModel[] readModels, byte trackEncryAlgoMode, String cardNoIndex, WorkingKey workingKey, byte[] random, byte[] specialUnknowNum, byte[] flag);

	public DeviceInfo getDeviceInfo();
}
