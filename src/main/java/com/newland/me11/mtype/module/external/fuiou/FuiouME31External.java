/*
 * Extends the reader channel for the ME31 with MAC calculation, a track read and keypad entry of
 * amounts or numbers. The track read returns its SwipResult directly. The two keypad reads are
 * void and report their entry through a DeviceEventListener as a KeyBoardReadingEvent of
 * BigDecimal. cancelLastInput gives a way to stop an input in progress.
 */
package com.newland.me11.mtype.module.external.fuiou;

import com.newland.me11.mtype.Module;
import com.newland.me11.mtype.event.DeviceEventListener;
import com.newland.me11.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.me11.mtype.module.common.lcd.DispType;
import com.newland.me11.mtype.module.common.pin.MacAlgorithm;
import com.newland.me11.mtype.module.common.pin.WorkingKey;
import com.newland.me11.mtype.module.common.swiper.SwipResult;
import com.newland.me11.mtype.module.common.swiper.SwiperReadModel;
import com.newland.me11.mtype.module.common.swiper.TrackSecurityPaddingType;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 读卡器通道扩展接口
 * 
 * 
 */
public interface FuiouME31External extends Module {

	/**
	 * A fixed name string for this extension module, held as a compile-time constant.
	 */
	public static final String MODULE_NAME = "FUIOU_ME31_EXTERNAL";

	/**
	 * Returns the MAC bytes computed over data with the given algorithm and working key;
	 * offsetMatrix maps each Integer key to an Integer array.
	 */
	byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey workingKey, byte[] data, Map<Integer, Integer[]> offsetMatrix);

	/**
	 * Returns the same SwipResult type as the Swiper reads and adds a timeout and integer options.
	 * sdf, sdsf and xzfds are passed on exactly as given.
	 */
	public SwipResult readTrack(SwiperReadModel[] readModels, byte[] random, TrackSecurityPaddingType encryAlgo, WorkingKey workingKey, String cardNoIndex, byte[] encryKeyIndex, String iccReserve, int timeout, int sdf, int sdsf, int xzfds);

	public void readAmt(DispType dispType, String displayInfo, String displayAmt, int minLen, int maxLen, long timeout, TimeUnit timeoutUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener, int virtualSerialSymbol);

	/**
	 * Uses the same event type as readAmt, so a number entry also arrives as a BigDecimal.
	 * promptSymbol takes the place of readAmt's displayAmt.
	 */
	public void readNumber(DispType dispType, String displayInfo, String promptSymbol, int minLen, int maxLen, long timeout, TimeUnit timeoutUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener, int virtualSerialSymbol);

	public void cancelLastInput();
}
