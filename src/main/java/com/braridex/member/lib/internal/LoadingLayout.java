/*
 * Builds the default header from the pull_to_refresh_header layout and shows each state by
 * changing the label, the arrow's rotation and which of the arrow and the progress bar is visible.
 * The pulling view calls reset, pullToRefresh, releaseToRefresh and refreshing as a pull moves on.
 * The set...Label methods only store new text, which appears the next time the matching state
 * method runs.
 */
package com.braridex.member.lib.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braridex.R;

/**
 * 默认的下拉刷新头部: a label, an arrow and a progress bar (layout pull_to_refresh_header).
 */
public class LoadingLayout extends BaseLoadingLayout {

    private final TextView headerText;
    private final ImageView headerImage;
    private final ProgressBar headerProgress;

    public LoadingLayout(Context context, int mode, String releaseLabel, String releaseLabel1,
                         String pullLabel, String pullLabel1, String refreshingLabel) {
        super(context, mode, releaseLabel, releaseLabel1, pullLabel, pullLabel1, refreshingLabel);
        // Inflated with this frame as root and attached, so header is this layout itself and the
        // three children are found inside it.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        // Runs in the constructor so the header starts in its pull look: the pull label, the arrow
        // at rotation 0 and no progress bar.
        reset();
    }

    @Override
    public void reset() {
        headerText.setText(pullLabel);
        headerImage.setVisibility(View.VISIBLE);
        // The rotation is cleared because releaseToRefresh may have flipped the arrow earlier in
        // the pull.
        headerImage.setRotation(0);
        headerProgress.setVisibility(View.GONE);
    }

    @Override
    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
        // Turns the arrow by 180 degrees; pullToRefresh and reset turn it back to 0.
        headerImage.setRotation(180);
    }

    @Override
    public void setPullLabel(String pullLabel) {
        // Only stores the text; the label on screen changes at the next reset or pullToRefresh.
        this.pullLabel = pullLabel;
    }

    @Override
    public void refreshing() {
        headerText.setText(refreshingLabel);
        // INVISIBLE keeps the arrow's space in the layout while the progress bar is shown.
        headerImage.setVisibility(View.INVISIBLE);
        headerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void pullToRefresh() {
        headerText.setText(pullLabel);
        headerImage.setRotation(0);
    }

    @Override
    public void setTextColor(int color) {
        headerText.setTextColor(color);
    }
}
