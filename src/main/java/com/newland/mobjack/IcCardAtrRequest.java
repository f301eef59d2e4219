/*
 * Requests the answer-to-reset bytes of the card in a slot under command 0xE1 0x03. Slot and card
 * type go as one byte each through their mapping converters, and the response carries the ATR.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardSlot;
import com.newland.me11.mtype.module.common.iccard.ICCardType;

@MessageSpec(command = {(byte) 0xE1, 0x03}, responseType = IcCardAtrRequest.IcCardAtrResponse.class)
public class IcCardAtrRequest extends PlainRequest {

	@FieldSpec(label="卡Slot",order = 0,maxLength = 1, length = 1, converter = IccCardSlotMapping.class)
	private ICCardSlot slot;//卡座
	@FieldSpec(label="卡类型",order = 1,maxLength = 1, length = 1, converter = IccCardTypeMapping.class)
	private ICCardType iCCardType;//卡类型


	/**
	 * @param slot      卡槽编号
	 * @param iCCardType 卡类型
	 */
	public IcCardAtrRequest(ICCardSlot slot, ICCardType iCCardType) {
		this.slot = slot;
		this.iCCardType = iCCardType;
	}

	//Atr
	@ResultSpec
	public static class IcCardAtrResponse extends FinalResult{
		/**
		 * Variable length up to maxLength 200, unlike the fixed one-byte request fields. getAtr
		 * returns the array as held.
		 */
		@FieldSpec(label="ATR",order = 0,maxLength = 200, converter = ByteArraySerializer.class)
		private byte[] atr;
		public byte[] getAtr() {
			return atr;
		}
	}
}
