/*
 * Implements MposLCD with empty clear and showMesg, so display calls have no effect.
 */
package com.mf.mpos.yeepay;

import com.yeepay.mpos.support.MposLCD;

public class MposLCDmf implements MposLCD {
	
	@Override
	public void clear() {
		
	}

	@Override
	public void showMesg(String arg0, int arg1) {
		
	}

}
