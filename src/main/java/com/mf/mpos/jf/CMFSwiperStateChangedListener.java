package com.mf.mpos.jf;

/**
 * Callbacks are invoked on whichever thread calls the CMFSwiperController method. Several of them
 * are never invoked by CMFSwiperController.
 */
public interface CMFSwiperStateChangedListener {

	/**
	 * This callback method will be fired when device is waiting for swiper
	 * connected to operate.
	 */
	public void onWaitingForDevice();

	/**
	 * This callback method will be fired when device detect no device plugged
	 * in after device is waiting for swiper.
	 */
	public void onNoDeviceDetected();

	/**
	 * This callback method will be fired when device detects no BlueTooth
	 * device after device is waiting for swiper.
	 */
	public void onDetectNoBlueTooth();

	/**
	 * This callback method will be fired when device detect device plugged in
	 * after device is waiting for swiper.
	 */
	public void onDevicePlugged();

	/**
	 * This callback method will be fired when device detect plug-out after
	 * plug-in of swiper device.
	 */
	public void onDeviceUnplugged();

	/**
	 * This callback method will be fired when device detect BlueTooth bind
	 * after it detect BlueTooth device.
	 */
	public void onBluetoothBounding();

	/**
	 * This callback method will be fired when device detect BlueTooth connected
	 * after it binding BlueTooth device.
	 */
	public void onBluetoothBounded();

	/**
	 * This callback method will be fired when device is ready to detect card
	 * swiper.
	 */
	public void onDetectStart();

	/*
	 * This callback method will be fired during device detect card swiper.
	 */
	public void onDetected();

	/**
	 * This callback method will be fired when device detect error occurred
	 * after it start to detect swiper.
	 */
	public void onDetecteError();
	
	/**
	 * This callback method will be fired when device is waiting for user to
	 * swipe a magnetic stripe card.
	 */
	public void onWaitingForCardSwipe();

	/**
	 * This callback method will be fired when device has detected card swiper,
	 * later the card swiping event will happen.
	 */
	public void onCardSwipeDetected();

	/**
	 * This callback method will be fired when the device detects IC card,
	 * followed by onDecodingStart.
	 */
	public void onDetectIcc();

	/**
	 * This callback method will be fired after the card swiped or IC card
	 * plugged-in.
	 */
	public void onDecodingStart();

	/**
	 * This callback method will be fired after the card swiper finished
	 * decoding the card track.
	 * 
	 * @param formatID
	 *            : format of the data
	 * @param ksn
	 *            ：the KSN
	 * @param encTracks
	 *            ：the encrypted tracks data.
	 * @param encTrack1Length
	 *            ：length of the encrypted track1 data.
	 * @param encTrack2Length
	 *            ：length of the encrypted track2 data.
	 * @param encTrack3Length
	 *            ：length of the encrypted track3 data.
	 * @param randomNumber
	 *            :the random data.
	 * @param maskedPAN
	 *            : the masked Primary Account Number.
	 * @param expiryDate
	 *            : the card expiry date.
	 * @param cardholderName
	 * @param cardType
	 *            : "0" - magnetic stripe card, "1" - IC card
	 * @param cardMAC
	 *            : MAC of the card data.
	 * @param ICdata
	 *            ：for IC card only. EMV data, null for magnetic stripe cards.
	 * @param isIC
	 *            ：true for IC card
	 * @param pinblock
	 * 			： encrypted PIN block
	 * @param serialNum
	 * 			： for IC card only. the card serial number
	 */
	public void onDecodeCompleted(String formatID, String ksn,
			String encTracks, int encTrack1Length, int encTrack2Length,
			int encTrack3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardholderName,
			String cardType, String cardMAC, String ICdata,
			boolean isIC, String pinblock, String serialNum);

	/**
	 * This callback method will be fired during the card swiper operation gets
	 * interrupted.
	 */
	public void onInterrupted();

	/**
	 * This callback method will be fired when the read-card process time out.
	 */
	public void onTimeout();

	/**
	 * This callback method will be fired when transaction is cancelled.
	 */
	public void onTradeCancel();

	/**
	 * This callback method will be fired when transaction error occurred.
	 *
	 * @param errorState
	 *            1 - 通讯失败
	 *            2 - 读卡失败
	 *            3 - EMV处理失败或被拒绝
	 *            4 - 读卡结果异常
	 *            5 - IC卡联机处理失败
	 * @param errorMessage
	 *            对该错误类型的描述信息
	 */
	public void onError(int errorState, String errorMessage);

	/**
	 * Called with the 36-character KSN only when it was read successfully. On failure, onError(1)
	 * is called instead.
	 */
	public void	onGetKsnCompleted(String ksn);
	
	/**
	 * IC卡联机结果
	 * @param enResult
	 *            为0时，表示IC卡处理成功;<br>
	 *            为1时，表示IC卡处理失败 (随后回调onError, 其中type值为5)
	 * @param errorType
	 * @param errorMessage
	 */
	public void onICResponse(int enResult, byte[] errorType,
							 byte[] errorMessage);

}
