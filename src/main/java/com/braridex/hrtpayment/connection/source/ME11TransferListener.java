/*
 * Extends the EMV controller listener with two card events: cancelling the opening of the card
 * reader, and the result of a magnetic stripe swipe.
 */
package com.braridex.hrtpayment.connection.source;

import com.newland.me11.mtype.module.common.emv.EmvControllerListener;
import com.newland.me11.mtype.module.common.swiper.SwipResult;

public interface ME11TransferListener extends EmvControllerListener {

	/**
	 * 取消插卡服务
	 */
	void onOpenCardreaderCanceled();

	/**
	 * 磁条卡刷卡请求服务
	 *
	 * @param swipResult
	 *            磁条卡刷卡结果
	 */
	void onSwipMagneticCard(SwipResult swipResult);

}
