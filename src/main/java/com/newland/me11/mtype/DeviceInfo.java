package com.newland.me11.mtype;

/**
 * 设备的基本信息
 *
 */
public interface DeviceInfo {

    /**
     * 获取设备的CSN(厂商序列号) 12字节CSN号
     *
     * @return 设备CSN
     */
    public String getCSN();


	/**
	 * 获取设备的SN(终端序列号) 12字节SN号
	 * 
	 * @return 设备SN
	 */
	public String getSN();


    /**
     * 厂商编号 4字节
     *
     * @return 返回设备厂商编号
     */
    public String getVID();

    /**
     * 获取设备的CustomSN号 (17字节ASCII码形式)
     *
     * @return 设备CustomSN
     */
    public String getCustomSN();

    /**
     * 获取设备固件的版本信息 返回版本信息以字符串方式返回
     *
     * @return 固件版本信息
     */
    public String getFirmwareVer();

    /**
     * 获取设备应用层（APP）的版本信息
     *
     * @return APP的版本信息
     */
    public String getAppVer();

     /**
      * 获取设备主密钥加载状态 true 已加载 false 未加载
      *
      * @return 返回设备主密钥加载状态
      */
    public boolean isMainkeyLoaded();

    /**
     * 获取设备的DUKPT主密钥状态 true 已加载 false 未加载
     *
     * @return 返回设备DUKPT主密钥加载状态
     */
    public boolean isDUKPTkeyLoaded();

    /**
     * 获取设备工作密钥加载状态 true 已加载 false 未加载
     *
     * @return 返回设备工作密钥加载状态
     */
    public boolean isWorkingkeyLoaded();

    /**
     * 获取当前设备KSN（终端密钥序列号）最大支持13字节
     *
     * @return 终端KSN
     */
    public String getKSN();

    /***
     * 获取设备BOOT版本号
     *
     * @return boot版本号
     */
    public String getBootVersion();

    /**
     * 获取设备是否为工厂出厂模式
     *
     * @return 设备出厂SN模式状态
     */
    public boolean isFactoryModel();

    /**
     * 获取设备pid号
     *
     * @return pid号
     */
    public DeviceType getPID();

    /**
     * 获取设备pid数字
     *
     * @return pid数字
     */
    public byte[] getPIDNums();

    /**
     * Unique device identifier string; no length or format is fixed by this interface.
     */
    public String getUdid();
    /**
     * 是否支持磁条卡功能
     *
     * @return  true 支持
     */
    boolean isSupportMagCard();
    /**
     * 是否支持IC卡功能
     *
     * @return  true 支持
     */
    boolean isSupportICCard();

    /**
     * 是否支持脱机功能
     *
     * @return  true 支持
     */
    boolean isSupportOffLine();

    /**
     * 是否支持打印功能
     *
     * @return  true 支持
     */
    boolean isSupportPrint();

    /**
     * 是否支持USB功能
     *
     * @return  true 支持
     */
    boolean isSupportUSB();

    /**
     * 是否支持LCD功能
     *
     * @return  true 支持
     */
    boolean isSupportLCD();

    /**
     * 是否支持蓝牙功能
     *
     * @return  true 支持
     */
    boolean isSupportBlueTooth();

    /**
     * 是否支持快速输入口令功能
     *
     * @return  true 支持
     */
    boolean isSupportQuickPass();

    /**
     * 是否支持音频功能
     *
     * @return  true 支持
     */
    boolean isSupportAudio();

}
