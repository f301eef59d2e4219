/*
 * Pull-to-refresh header that inflates the pull_to_refresh_header_special_nopic_up_down layout
 * into itself and leaves every state and label callback empty, so the header looks the same while
 * pulling, ready to release or refreshing. The labels given to the constructor go only to the
 * BaseLoadingLayout constructor.
 */
package com.braridex.member.lib.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.braridex.R;

public class SpecialTopNoPicUpAndDown extends BaseLoadingLayout {


    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

    public SpecialTopNoPicUpAndDown(Context context, int mode, String releaseLabel, String releaseLabel1,
                                    String pullLabel, String pullLabel1, String refreshingLabel) {
        super(context, mode, releaseLabel, releaseLabel1, pullLabel, pullLabel1, refreshingLabel);

        // Inflating with this as root attaches the layout's views directly as children of this
        // header.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_special_nopic_up_down,
                this);
    }

    @Override
    public void reset() {

    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void setPullLabel(String pullLabel) {

    }

    @Override
    public void refreshing() {

    }

    @Override
    public void setRefreshingLabel(String refreshingLabel) {

    }

    @Override
    public void setReleaseLabel(String releaseLabel) {

    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void setTextColor(int color) {

    }

}
