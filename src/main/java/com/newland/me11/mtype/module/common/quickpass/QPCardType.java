package com.newland.me11.mtype.module.common.quickpass;

/**
 * 支付种类   目前支持 非接触阻输种类如下
 */
public enum QPCardType {
    /**
     * The combined constants name the card kinds that a card search accepts together.
     */
    ACARD,        //Acard非接触
    BCARD,        //B卡非接触
    M1CARD,       //m1卡
    ANYCARD, // 可支持任意卡 即 ABM1 卡片 主用于寻卡
    ABCARD,
    AM1CARD,
    BM1CARD,
    ABM1CARD

}
