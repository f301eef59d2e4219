/*
 * Extends the device library's EMV listener with three card-reader callbacks: reader cancelled,
 * magnetic swipe with amount and flag, and onQpbocFinished with its transaction info.
 */
package com.braridex.hrtpayment.connection.source;

import com.newland.me11.mtype.module.common.emv.EmvControllerListener;
import com.newland.me11.mtype.module.common.emv.EmvTransInfo;
import com.newland.me11.mtype.module.common.swiper.SwipResult;

import java.math.BigDecimal;

public interface TransferListener extends EmvControllerListener 
{
	public void onOpenCardreaderCanceled();
	public void onSwipMagneticCard(final SwipResult swipRslt,BigDecimal amt,int swipFlag);
	
	public void onQpbocFinished(EmvTransInfo context);
}
