package com.newland.me11.mtype;

import com.newland.me11.mtype.tlv.TLVPackage;

import java.io.InputStream;
import java.util.Date;

/**
 * 设备对象，主要用于：<br>
 * 1、设备的基本信息查询<br>
 * 2、会话管理 （开启会话、销毁会话）<br>
 * 3、设备状态管理 （休眠、重启）<br>
 * 更多内容请参考具体设备说明文档
 *
 */
public interface Device {


    /**
     * 更新设备固件
     *
     * @param firmware 远程设备固件输入流
     */
    void updateFirmware(InputStream firmware);

    /**
     * 更新设备软件程序
     *
     * @param appfile app file
     */
    void updateApp(InputStream appfile);

    /**
     * 设置设备的CSN
     *
     * @param csn 设备CSN
     */
    public void setCSN(String csn);

    /**
     * 查询设备信息
     *
     * @return 返回设备的信息
     */
    public DeviceInfo getDeviceInfo();

    /**
     * 获取设备当前状态
     *
     * @return 获取当前设备状态
     */
    public DeviceState getDeviceState();

    /**
     * 初始化销毁资源 关闭连接（异步执行）
     */
    public void destroy();

    /**
     * 关闭设备
     */
    public void shutdown();

    /**
     * 设备状态重置为激活准备状态
     */
    public void reset();


    /**
     * 设置设备时间
     *
     * @param date 要设置的日期
     */
    public void setDeviceDate(Date date);

    /**
     * 获取设备上的时间
     *
     * @return 当前设备上的时间 将时间还原为日期对象
     */
    public Date getDeviceDate();

    /**
     * 获取当前设备的状态所有标准功能模块，获取失败或者无模块支持时将返回为null
     *
     * @return 标准功能模块组 当设备连接不上时或设备未初始化时 返回null
     */
    public ModuleType[] getSupportStandardModule();

    /**
     * 获取指定的标准模块，未初始化/未支持所请求的模块将返回null
     *
     * @param moduleType 标准功能模块类型
     * @return 返回请求的模块实例 未支持/未加载时 将返回null
     */
    public Module getStandardModule(ModuleType moduleType);

    /**
     * 获取当前设备支持的扩展模块列表
     *
     * @return 支持的扩展模块名称列表
     */
    public String[] getSupportExModule();

    /**
     * 获取指定名称的扩展模块
     *
     * @param moduleName 扩展模块名称
     * @return 返回请求的模块实例 未支持/未加载时 将返回null
     */
    public Module getExModule(String moduleName);

    /**
     * 返回当前设备底层连接是否正常 该方法为探测当前连接状态方法,不保证调用期间连接是否一直正常
     *
     * @return true 连接正常 false 无连接或已断开
     */
    public boolean isAlive();

    /**
     * 返回当前设备电池和充电状态信息
     */
    public BatteryInfoResult getBatteryInfo();


    /**
     * 取消当前设备指令操作
     */
    public void cancelCurrentExecute();

    /**
     * 检查设备是否可用（是否保持底层通讯畅通) 通过向设备下发指定数据，设备在接收到指定数据后，将指定数据原封不动响应回来给下行端，并进行数据对比
     * 若底层通讯为长连接，则需要在设备初始化完毕后进行一次echo调用，防止设备未准备或错误时，平台对设备的异常不知情
     *
     * @param controlData 需要检测的控制数据列表
     * @return 检测结果 true:可用 false:不可用
     */
    public boolean echo(byte[] controlData);

    /**
     * 将密文格式的CUP参数下发到设备
     *
     * @param tlvPackage tlv格式的密文参数包
     */
    public void setDeviceParams(TLVPackage tlvPackage);

    /**
     * 获取设备参数，tlv封包格式 对应的取参命令无效时默认取回00 00 00 00
     *
     * @param tags 要获取的设备参数的tag值
     * @return 返回指定的参数的回应内容
     */
    public TLVPackage getDeviceParams(int... tags);

    /**
     * 将设备挂起到休眠状态 (休眠状态可被唤醒）
     */
    public void sleep();

    /**
     * 设置关联对象，用于保存平台对设备的内在关联属性（业务对象与设备关联时使用）
     *
     * @param bundle 业务关联对象
     */
    public void setBundle(Object bundle);

    /**
     * 获取关联对象，用于业务内获取设备的关联属性（业务对象与设备关联时使用）
     *
     * @return bundle 业务关联对象
     */
    public Object getBundle();

}
