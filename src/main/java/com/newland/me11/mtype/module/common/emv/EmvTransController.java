package com.newland.me11.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Emv事件返回控制接口
 */
public interface EmvTransController {
    /**
     * 启动EMV 流程
     * @param authAmount Authorized Amount
     * @param otherAmount Other Amount
     * @param allowStartByMsr :指定EMV流程是否允许降级为以磁条卡的方式进行交易
     */
    void startEmv(BigDecimal authAmount, BigDecimal otherAmount, boolean allowStartByMsr);

    /**
     * 启动完整EMV交易流程
     * @param transType 交易类型
     * @param eTransType 扩展交易类型
     * @param authAmount Authorized Amount
     * @param forceOnline ：指定EMV流程是否强制线上交易
     */
    void startEmv(int transType,int eTransType,BigDecimal authAmount, boolean forceOnline);

    /**
     * 获取卡片信息
     * @param tags 标签参数集合
     * @return 卡片信息
     */
    public EmvCardInfo getCardInfo(Set<Integer> tags);

    /**
     * 获取交易信息
     * @param tags 标签参数集合
     * @return 交易信息
     */
    public EmvTransInfo getTransferInfo(Set<Integer> tags);

    /**
     * 提供二次发卡
     * @param onlineInfo 二次发卡请求
     */
    public void secondIssuance(SecondIssuanceRequest onlineInfo);
    
    /**
     * 返回交易信息给模块
     * @param success 表示本次交易返回的是否成功
     */
    public void doEmvFinish(boolean success);

    /**
     * 取消交易
     */
    public void cancelEmv();
    
    /**
     * 选择应用，用于响应onRequestSelectApplication（）
     * @param aid 所选应用的AID
     */
    public void selectApplication(byte[] aid);
    
    /**
     *当EMV内核需要客户确认交易时，程序调用该接口，表示客户确认的结果
     * @param continueTrans 表示客户是否确认交易的结果
     */
    public void transferConfirm(boolean continueTrans);

    /**
     * 返回密码输入结果，用于响应onRequestPinEntry（）
     * @param data 密码输入结果
     */
    public void sendPinInputResult(byte[] data);
}
