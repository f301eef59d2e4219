/*
 * A Serializable card-read result whose text fields start empty, except pin, which starts null.
 */
package com.braridex.hrtpayment.data;

import java.io.Serializable;

public class DataFromCard implements Serializable {
	public String ksn = "";
	public String tracks = "";
	public String pan = "";
	public String expDate = "";
	public String pin;
	public String mac = "";
	public int cardType = 0;
	public String cardSerial = "";
	public String emvDataInfo = "";
	public String cardHolderName = "";

	/**
	 * Leaves out ksn and pin.
	 */
	public String toString() {
		return "pan = " + pan + " expdate = " + expDate + " cardType = "
				+ cardType + " cardserial = " + cardSerial + " emv = "
				+ emvDataInfo + " mac = " + mac + " track = " + tracks
				+ " cardHolderName = " + cardHolderName;
	}

}
