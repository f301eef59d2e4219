package com.newland.me11.mtype.module.common.emv;

import java.util.Set;

/**
 * 复杂EMV流程模块接口.<br>
 * 该模块主要封装了EMV交易流程和EMV终端参数设置
 */
public interface EmvModule extends com.newland.me11.mtype.Module {
    /**
     * 删除指定RID下的某个索引上的CA公钥
     * @param rid      RID号，5个字节(必填）
     * @param keyIndex CA公钥索引,1个字节(必填）
     * @return 删除是否成功
     */
    public boolean deleteCAPublicKey(byte[] rid, int keyIndex);

    /**
     * 清除指定RID下面所有CA公钥
     * @param rid RID号，5个字节(必填）
     * @return 是否清除成功
     */
    public boolean clearAllCAPublicKey(byte[] rid);

    /**
     * 添加CA公钥
     * @param rid         Rid号，5个字节(必填）
     * @param caPublicKey ca公钥信息对象
     * @return 是否添加成功
     */
    public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);

    /**
     * 取消上一次流程
     * @param failArray 流程相关数据
     * @return 模块返回的数据
     */
    public byte[] cancleLastFlow(byte[] failArray);

    /**
     * 查找系统支持的标签
     * @param tag 要查找的标签
     * @return 标签详细信息
     */
    public EmvTagRef getSystemSupportTagRef(int tag);

    /**
     * 根据设定的tag集合，得到终端账户信息
     * @param set tag集合
     * @return 账户信息
     */
    public EmvCardInfo getAccountInfo(Set<Integer> set);

    /**
     * 设置联机密码信息
     * @param config 联机密码信息
     */
    public void setOnlinePinConfig(OnlinePinConfig config);

    /**
     * 删除应用
     * @param aid 应用标识AID，5至16字节
     * @return 删除是否成功
     */
    public boolean deleteAID(byte[] aid);

    /**
     * 增加应用
     * @param app
     *        应用参数对象
     * @return true表示添加成功，否则为失败
     */
    public boolean addAID(AIDConfig app);

    /**
     * 清除所有应用
     * @return 是否清除成功
     */
    public boolean clearAllAID();

    /**
     * 设置终端参数
     * @param config
     *        终端参数对象
     * @return true表示设置成功，否则为失败
     */
    public boolean setTrmnlParams(TerminalConfig config);

    /**
     * EMV交易流程的控制器入口
     * @param listener EMV事件处理的监听器
     * @return EMV交易流程控制的控制器
     */
    EmvTransController getEmvTransController(EmvControllerListener listener);
}
