/*
 * Enumerates the card protocols that ICCardModule uses to power on, talk to and power off a card.
 */
package com.newland.me11.mtype.module.common.iccard;

/**
 * 智能卡协议枚举
 *
 */
public enum ICCardType {
    CPUCARD,
    AT24CXX,
    SLE44X2,
    SLE44X8,
    AT88SC102,
	AT88SC1604,
	AT88SC1608
}
