/*
 * Enumerates the slot identifiers that every ICCardModule power, call and state method takes.
 */
package com.newland.me11.mtype.module.common.iccard;

/**
 * <p/>
 * 智能卡卡槽号
 *
 */
public enum ICCardSlot {

    IC1,
    IC2,
    IC3,
    SAM1,
    SAM2,
    SAM3
}
