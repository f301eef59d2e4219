package com.braridex.member.activity;

/**
 * 会员模块页面的基类: the loading overlay of {@link com.braridex.hrtpayment.activity.BaseActivity}.
 */
public class BaseActivity extends com.braridex.hrtpayment.activity.BaseActivity {
}
