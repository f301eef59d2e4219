/*
 * Sends a slot and a card type under command 0xE1 0x02, one byte each in that order, through the
 * same mapping converters as the other card requests. The response carries no fields.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardSlot;
import com.newland.me11.mtype.module.common.iccard.ICCardType;

@MessageSpec(command = {(byte) 0xE1 ,0x02},responseType = IcCardSlotTypeRequest.IcCardSlotTypeResponse.class)
public class IcCardSlotTypeRequest extends PlainRequest{
	@FieldSpec(label="卡槽类型",order = 0,maxLength = 1, length = 1, converter = IccCardSlotMapping.class)
	private ICCardSlot  slot;
	@FieldSpec(label="卡类型",order = 1,maxLength = 1, length = 1, converter = IccCardTypeMapping.class)
	private ICCardType iccardType;


	public IcCardSlotTypeRequest(ICCardSlot slot, ICCardType iccardType) {
		this.slot = slot;
		this.iccardType = iccardType;
	}




	@ResultSpec
	public static class IcCardSlotTypeResponse extends FinalResult {

	}

}
