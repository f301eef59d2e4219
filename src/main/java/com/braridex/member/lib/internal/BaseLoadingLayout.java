package com.braridex.member.lib.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Header of a pull-to-refresh view. The view drives it through the four states (reset, pull to
 * refresh, release to refresh, refreshing); subclasses decide what each state shows.
 */
public abstract class BaseLoadingLayout extends FrameLayout {

    /**
     * Given by the pull-to-refresh view; PullToRefreshBase always passes
     * MODE_PULL_DOWN_TO_REFRESH.
     */
    protected final int mode;
    protected String releaseLabel;
    protected String releaseLabel1;
    protected String pullLabel;
    protected String pullLabel1;
    protected String refreshingLabel;

    public BaseLoadingLayout(Context context, int mode, String releaseLabel, String releaseLabel1,
                             String pullLabel, String pullLabel1, String refreshingLabel) {
        super(context);
        this.mode = mode;
        this.releaseLabel = releaseLabel;
        this.releaseLabel1 = releaseLabel1;
        this.pullLabel = pullLabel;
        this.pullLabel1 = pullLabel1;
        this.refreshingLabel = refreshingLabel;
    }

    /**
     * Called when a refresh completes; it returns the header to its initial pull state.
     */
    public abstract void reset();

    /**
     * Called once a pull goes past the header height.
     */
    public abstract void releaseToRefresh();

    /**
     * Label setters only store text. It is shown the next time the matching state method runs.
     */
    public abstract void setPullLabel(String pullLabel);

    /**
     * Called when refreshing starts, either by release or by setRefreshing().
     */
    public abstract void refreshing();

    public abstract void setRefreshingLabel(String refreshingLabel);

    public abstract void setReleaseLabel(String releaseLabel);

    public abstract void pullToRefresh();

    public abstract void setTextColor(int color);
}
