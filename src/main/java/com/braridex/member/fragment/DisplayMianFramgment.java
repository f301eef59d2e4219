package com.braridex.member.fragment;

/**
 * 商品展示页(商品 / 积分兑换)的基类: the loading overlay of {@link BaseFramgment}.
 */
public class DisplayMianFramgment extends BaseFramgment {
}
