/*
 * Operations an app calls on the card reader through DCSwiper. Several are void, such as
 * getDeviceInfo, startSwiper and getPinBlock, while DCSwiperControllerListener offers matching
 * onReturnDeviceInfo, onReturnCardInfo and onReturnPinBlock callbacks, registered through
 * setM_swiperControllerListener. connectDevice takes the device address despite its bluName
 * parameter name, and the key, MAC and PIN methods return their results directly.
 */
package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

/**
 * 与刷卡器的接口函数
 *
 */
public interface IDCSwiper
{
	/**
     * 获取刷卡器的连接状态
     * 
     * */
	public boolean isConnected();
	
	/**
     * 设置刷卡器回调监听
     * 
     * */
	public void setM_swiperControllerListener(DCSwiperControllerListener m_swiperControllerListener);
	
	/**
     * 连接蓝牙
     * @param bluName 蓝牙设备地址
     * @param outTime 超时时间
     * */
	public void connectDevice(String bluName, long outTime);
	
	/**
     * 断开蓝牙
     * */
	public void disconnectDevice();
	
	/**
	 * 关闭刷卡器控制器
	 */
	public void resetSwiperController();
	
	/**
     * 搜索蓝牙
     * */
	public void startScan(String [] deviceName, long scanTimeout);
	
	
	/**
	 * 停止扫描蓝牙设备
	 */
	public void stopScan();
	/**
     * 取消操作
     * */
	public void cancelTrans();
	
	/**
	 * 获取硬件信息
	 */
	public void getDeviceInfo();
	
	
	/**
     * 获取电池电量
     * */
	public int getBatteryStatus();
	
	/**
     * 设置读卡器参数
     * 
     * */
	public void setSwiperParameters(int encrypMode, Object keyIndexOrKeyMap);
	
	/**
     * 刷卡
     * */
	public void startSwiper(String cardType, long transTimeout);
	
	/**
     * 导入工作密钥
     */
	public boolean importWorkingKey(String strPin, String strMac, String strDes);
	
	/**
     * mac加密
     */
	public String calcMac(String macData);
	
	/**
     * 密码加密
     */
	public String encryptPin(String strPin);
	
	
	
	public boolean isTransfering();
	public boolean importMainKey(String mainKey);
	public void getPinBlock(int showKeyPad);
	public DcBleDevice getConnectDevice();
}
