package com.braridex.member.fragment;

/**
 * 店铺统计页(今日 / 历史)的基类: the loading overlay of {@link BaseFramgment}.
 */
public class SuperShopManagFragment extends BaseFramgment {
}
