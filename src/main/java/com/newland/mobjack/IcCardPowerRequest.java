/*
 * Sends a power command for the card in a slot under command 0xE1 0x04. It encodes the slot and
 * then the card type as one byte each through their mapping converters. The response carries no
 * fields.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardSlot;
import com.newland.me11.mtype.module.common.iccard.ICCardType;

@MessageSpec(command = { (byte) 0xe1, 0x04 }, responseType = IcCardPowerRequest.IcCardPowerResponse.class)
public class IcCardPowerRequest extends PlainRequest {

	@FieldSpec(label="卡Slot",order = 0,maxLength = 1, length = 1, converter = IccCardSlotMapping.class)
	private ICCardSlot slot;//卡座
	@FieldSpec(label="卡类型",order = 1,maxLength = 1, length = 1, converter = IccCardTypeMapping.class)
	private ICCardType iCCardType;//卡类型
	
	public IcCardPowerRequest( ICCardSlot slot,ICCardType iCCardType) {
		this.slot = slot;
		this.iCCardType = iCCardType;
	}
	
	@ResultSpec
	public static class IcCardPowerResponse extends FinalResult {
		
	}
}
