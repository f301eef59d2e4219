package com.newland.me11.mtype.module.common.iccard;

import com.newland.me11.mtype.Module;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * 智能卡接口模块
 *
 */
public interface ICCardModule extends Module {

    /**
     * 上电
     *
     * @param slot   卡槽号
     * @param cardProtocol 卡片类型
     * @return 复位信息
     */
    byte[] powerOn(ICCardSlot slot, ICCardType cardProtocol);

    /**
     * 将指定插槽下电
     *
     * @param slot 卡槽号
     */
    void powerOff(ICCardSlot slot,ICCardType type);

    /**
     * 发送指令
     *
     * @param slot 卡槽号
     * @param cardProtocol 卡协议
     * @param data 指令数据
     * @param timeout 超时时长
     * @param timeUnit 超时时间单位
     * @return 返回信息
     */
    byte[] call(ICCardSlot slot, ICCardType cardProtocol, byte[] data, long timeout, TimeUnit timeUnit);

    /**
     * 检查所有插槽的状态
     *
     * @return 插槽状态
     */
    Map<ICCardSlot, ICCardSlotState> checkSlotsState();

    /**
     * 设置卡类型
     *
     * @param slot        插槽号
     * @param cardProtocol 卡片类型
     */
    void setICCardType(ICCardSlot slot, ICCardType cardProtocol);

}
