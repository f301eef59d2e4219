package com.braridex.member.view;

import android.view.View;

/**
 * 下拉刷新事件接口
 */
public interface OnPullListener {
    /**
     * 进入刷新状态时调用
     */
    void onRefreshing(View pullDownView);

    /**
     * 下拉过程中调用，disY为下拉距离
     */
    void onPulling(View pullDownView, int disY);

    /**
     * 下拉距离达到可刷新时调用
     */
    void onCanRefreshing(View pullDownView);
}
