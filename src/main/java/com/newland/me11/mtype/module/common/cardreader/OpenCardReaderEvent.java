/*
 * Completion event for opening card readers; the constructor you choose fixes the outcome.
 */
package com.newland.me11.mtype.module.common.cardreader;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.event.AbstractProcessDeviceEvent;

/**
 * 打开刷卡设备事件
 *   
 */
public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {

	private ModuleType[] openedCardReaders;

	/**
	 * With no arguments the event means USER_CANCELED, with no exception and no reader list.
	 */
	public OpenCardReaderEvent() {
		super("EVENT_OPEN_CARDREADER_FINISH",
				ProcessState.USER_CANCELED, null);
	}

	/**
	 * A failure carries the exception, and getOpenedCardReaders then returns null.
	 */
	public OpenCardReaderEvent(Throwable exception) {
		super("EVENT_OPEN_CARDREADER_FINISH",
				ProcessState.FAILED, exception);
	}

	/**
	 * Only this success path sets the reader list.
	 */
	public OpenCardReaderEvent(ModuleType[] openedCardReaders) {
		super("EVENT_OPEN_CARDREADER_FINISH",
				ProcessState.SUCCESS, null);
		this.openedCardReaders = openedCardReaders;
	}

	/**
	 * 获取所有打开的卡类型
	 * 
	 * @return 结果：所有打开的卡类型
	 */
	public ModuleType[] getOpenedCardReaders() {
		return openedCardReaders;
	}

}
