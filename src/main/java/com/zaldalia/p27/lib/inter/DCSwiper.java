/*
 * Process-wide entry point for the card reader. getInstance lazily builds one DCSwiper around a
 * CDCSwiperController and hands the same object back on later calls. Every interface method
 * forwards straight to that controller, so behaviour and threading come from it.
 * resetSwiperController resets the controller and clears the static reference, so the next
 * getInstance creates a fresh controller.
 */
package com.zaldalia.p27.lib.inter;

import android.app.Application;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

public class DCSwiper implements IDCSwiper
{
	/**
	 * Null until the first getInstance, and null again after resetSwiperController.
	 */
	private static IDCSwiper dcSwiper = null;
	private CDCSwiperController controller = null;
	
	public static IDCSwiper getInstance(Application application)
	{
		// Only the first call's Application reaches the controller; later calls return the cached
		// instance and ignore their argument.
		if(dcSwiper == null)
		{
			dcSwiper = new DCSwiper(application);
		}
		
		return dcSwiper;
	}
	
	private DCSwiper(Application application)
	{
		controller = new CDCSwiperController(application);
	}
	
	@Override
	public boolean isConnected()
	{
		return controller.isConnected();
	}
	
	@Override
	public void setM_swiperControllerListener(DCSwiperControllerListener m_swiperControllerListener)
	{
		controller.setM_swiperControllerListener(m_swiperControllerListener);
	}
	
	@Override
	public void startScan(String [] filterName, long scanTimeout)
	{
		controller.startScan(filterName, scanTimeout);
	}
	
	@Override
	public void stopScan()
	{
		controller.stopScan();
	}

	@Override
	public void connectDevice(String devAddress, long connectTimeout)
	{
		controller.connectDevice(devAddress, connectTimeout);
	}
	
	@Override
	public void cancelTrans()
	{
		controller.cancelTrans();
	}
	
	@Override
	public void getDeviceInfo()
	{
		controller.getDeviceInfo();
	}
	
	@Override
	public int getBatteryStatus()
	{
		return controller.getBatteryStatus();
	}
	
	@Override
	public void setSwiperParameters(int encrypMode, Object keyIndexOrKeyMap)
	{
		controller.setSwiperParameters(encrypMode, keyIndexOrKeyMap);
	}
	
	@Override
	public void startSwiper(String cardType, long transTimeout)
	{
		controller.startSwiper(cardType, transTimeout);
	}
	
	@Override
	public boolean importWorkingKey(String strPin, String strMac, String strDes)
	{
		return controller.importWorkingKey(strPin, strMac, strDes);
	}
	
	@Override
	public String calcMac(String macData)
	{
		return controller.calcMac(macData);
	}
	
	@Override
	public String encryptPin(String strPin)
	{
		return controller.encryptPin(strPin);
	}
	
	@Override
	public void disconnectDevice()
	{
		controller.disconnectDevice();
	}
	
	@Override
	public void resetSwiperController()
	{
		controller.resetSwiperController();
		// Clearing this makes the next getInstance build a new controller; a caller that keeps the
		// reset instance still holds its old controller.
		dcSwiper = null;
	}
	
	
	@Override
	public boolean isTransfering() 
	{
		return controller.isTransfering();
	}
	
	@Override
	public boolean importMainKey(String mainKey)
	{
		return controller.importMainKey(mainKey);
	}
	
	@Override
	public void getPinBlock(int showKeyPad)
	{
		controller.getPinBlock(showKeyPad);
	}
	
	@Override
	public DcBleDevice getConnectDevice()
	{
		return controller.getConnectDevice();
	}
}
