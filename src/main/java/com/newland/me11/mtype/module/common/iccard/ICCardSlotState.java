package com.newland.me11.mtype.module.common.iccard;

/**
 * <p/>
 * 智能卡插槽状态枚举类
 *
 */
public enum ICCardSlotState {

    /**
     * 无卡
     */
    NO_CARD,
    /**
     * 已插卡，未上电
     */
    CARD_INSERTED,
    /**
     * 已插卡，已上电
     */
    CARD_POWERED
}
