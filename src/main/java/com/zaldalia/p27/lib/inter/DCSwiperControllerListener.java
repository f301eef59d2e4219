/*
 * Callback set for the card reader's results: device info and card data as string maps, connection
 * and scan events, the list of found DcBleDevice entries, PIN block strings, timeouts, cancel-key
 * presses and integer error codes.
 */
package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

import java.util.List;
import java.util.Map;

/**
 * 与刷卡器的结果通知回调接口
 *
 */
public interface DCSwiperControllerListener
{
	public void onReturnDeviceInfo(Map<String, String> decodeData);
	public void onDeviceConnected();
	public void onDeviceDisconnected();
	public void onError(int errorState);
	public void onPressCancelKey();
	public void onReturnCardInfo(Map<String, String> decodeData);
	public void onTimeout();
	public void onReturnPinBlock(String strPinBlock);
	public void onWaitingForCardSwipe();
	public void onDetectedCard();
	public void onNeedInsertICCard();
	
	
	public void onWaitingForDevice();
	public void onDeviceScanning();
	public void onDeviceScanStopped();
	public void onDeviceListRefresh(List<DcBleDevice> deviceList);
	public void onDeviceConnectedFailed();
}
