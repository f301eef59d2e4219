// Stand-in for the Newland ME-series SDK (not served by any registry): card data read during EMV
// (the tag fields of the package).
package com.newland.me11.mtype.module.common.emv;

public class EmvCardInfo extends AbstractEmvPackage {
	@EmvTagDefined(tag = 0x5A)
	private String cardNo;
	@EmvTagDefined(tag = 0x5F24)
	private String cardExpirationDate;
	@EmvTagDefined(tag = 0x5F34)
	private String cardSequenceNumber;
	@EmvTagDefined(tag = 0x57)
	private byte[] track_2_eqv_data;

	public String getCardNo() {
		return cardNo;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public String getCardSequenceNumber() {
		return cardSequenceNumber;
	}

	public byte[] getTrack_2_eqv_data() {
		return track_2_eqv_data;
	}
}
