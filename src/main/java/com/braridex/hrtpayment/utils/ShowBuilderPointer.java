/*
 * Callbacks that UIHelper.showDialog calls, one method for each dialog button pressed.
 */
package com.braridex.hrtpayment.utils;

public interface ShowBuilderPointer {
	public void PositiveButtonClick();
	public void NegativeButtonClick();
	public void NeutralButtonClick();
}
