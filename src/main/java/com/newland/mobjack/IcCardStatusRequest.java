/*
 * Asks for the state of the card slots under command 0xE1 0x01 and sends no request fields. The
 * response holds 8 status bytes, one per position. getSlotStates builds a map by turning each
 * position into a slot and each byte into a slot state.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.iccard.ICCardSlot;
import com.newland.me11.mtype.module.common.iccard.ICCardSlotState;

import java.util.HashMap;
import java.util.Map;

@MessageSpec(command = { (byte) 0xE1, 0x01 }, responseType = IcCardStatusRequest.IcCardStatusResponse.class)
public class IcCardStatusRequest extends PlainRequest {

	@ResultSpec
	public static class IcCardStatusResponse extends FinalResult {

		@FieldSpec(label="卡状态State",order = 0,maxLength = 8, length = 8, converter = ByteArraySerializer.class)
		private byte[] responseArr;

		/**
		 * Only positions 0 to 5 name a slot. With the 8-byte array, positions 6 and 7 both map to
		 * the null key in getSlotStates, and the later entry remains.
		 */
		private ICCardSlot toSlot(int index) {
			ICCardSlot icCardSlot = null;
			switch (index) {
				case 0:
					icCardSlot = ICCardSlot.IC1;
					break;
				case 1:
					icCardSlot = ICCardSlot.IC2;
					break;
				case 2:
					icCardSlot = ICCardSlot.IC3;
					break;
				case 3:
					icCardSlot = ICCardSlot.SAM1;
					break;
				case 4:
					icCardSlot = ICCardSlot.SAM2;
					break;
				case 5:
					icCardSlot = ICCardSlot.SAM3;
					break;
				default:
					break;
			}
			return icCardSlot;
		}

		/**
		 * Only byte values 0, 1 and 2 give a state. Any other value, including negative bytes,
		 * gives null.
		 */
		private ICCardSlotState toState(byte value) {
			ICCardSlotState typeOuter = null;
			if (0 == value) {
				typeOuter = ICCardSlotState.NO_CARD;
			} else if (1 == value) {
				typeOuter = ICCardSlotState.CARD_INSERTED;
			} else if (2 == value) {
				typeOuter = ICCardSlotState.CARD_POWERED;
			} else {
			}

			return typeOuter;
		}

		/**
		 * A new map is built on each call. Example: bytes 01 00 00 00 00 00 00 00 give IC1 as
		 * CARD_INSERTED, IC2 through SAM3 as NO_CARD, and a null key mapped to NO_CARD.
		 */
		public Map<ICCardSlot, ICCardSlotState> getSlotStates() {
			Map<ICCardSlot, ICCardSlotState> map = new HashMap<ICCardSlot, ICCardSlotState>();
			for (int i = 0; i < responseArr.length; i++) {
				map.put( toSlot(i),toState(responseArr[i]));
			}
			return map;
		}
	}
}
