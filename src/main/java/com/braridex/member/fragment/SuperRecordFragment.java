package com.braridex.member.fragment;

import android.widget.TextView;

/**
 * 会员记录页(消费 / 积分 / 详情)的基类: the loading overlay of {@link BaseFramgment} and the
 * "no records" text that each subclass binds.
 */
public class SuperRecordFragment extends BaseFramgment {
    /**
     * Stays null until a subclass binds it.
     */
    protected TextView tv_consume_record_nodata;
}
