/*
 * Sends one command APDU to the card in a given slot under command 0xE1 0x05 and returns the
 * card's reply bytes. Slot and card type each go as one byte through their mapping converters,
 * followed by the APDU.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardSlot;
import com.newland.me11.mtype.module.common.iccard.ICCardType;

@MessageSpec (command = {(byte) 0xE1 ,0x05} ,responseType = IcCardApduRequest.IcCardApduResponse.class)
public class IcCardApduRequest  extends PlainRequest{

	
	@FieldSpec(label="卡Slot",order = 0,maxLength = 1, length = 1, converter = IccCardSlotMapping.class)
	private ICCardSlot slot;//卡座
	@FieldSpec(label="卡类型",order = 1,maxLength = 1, length = 1, converter = IccCardTypeMapping.class)
	private ICCardType iCCardType;//卡类型
	// Variable length up to maxLength 1024, placed after the two one-byte fields.
	@FieldSpec(label="数据",order = 2,maxLength = 1024, converter = ByteArraySerializer.class)
	private byte[] req;//待发送的APDU

	
	
	public IcCardApduRequest(ICCardSlot slot, ICCardType iCCardType,byte[] req) {
		this.slot = slot;
		this.iCCardType = iCCardType;
		this.req = req;
	}
	
	@ResultSpec
	public static class IcCardApduResponse extends FinalResult{
		/**
		 * Reply bytes of variable length up to maxLength 1024. getResponse returns the array held
		 * by the response.
		 */
		@FieldSpec(label="应答数据",order = 0,maxLength = 1024, converter = ByteArraySerializer.class)
		private byte[] response;//应答APDU
		
		public byte[] getResponse() {
			return response;
		}
	}
}
