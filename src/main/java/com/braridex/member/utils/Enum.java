package com.braridex.member.utils;

public class Enum {
    /**
     * Lists the card kinds (cash, integral) and the kinds of amounts that can be added.
     */
    public enum GoodsProcess {
        cash, // 现金会员卡
        integral, // 积分会员卡
        add_integral, // 添加积分
        add_cash, // 添加现金
        add_all // 添加所有支付
    }

}
