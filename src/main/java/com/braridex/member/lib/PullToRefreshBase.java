/*
 * Stacks a header above a child view in a vertical LinearLayout and hides the header with a
 * negative top padding equal to its height. While the child is at its top, a downward drag scrolls
 * the whole layout down. pullEvent moves the state between PULL_TO_REFRESH and RELEASE_TO_REFRESH
 * as the drag crosses the header height, and tells the header to change its look each time.
 * Releasing in RELEASE_TO_REFRESH calls setRefreshing. Both touch handlers ignore every event
 * until onRefreshComplete scrolls back and resets the state, so the listener's owner must call it.
 */
package com.braridex.member.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.braridex.member.lib.internal.BaseLoadingLayout;
import com.braridex.member.lib.internal.LoadingLayout;

/**
 * 下拉刷新控件的基类: a header above the refreshable view. Pulling the refreshable view down
 * from its top shows the header; released past the header's height it starts refreshing and calls
 * {@link OnRefreshListener#onRefresh()}, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The only mode this class passes to the header; it handles pulling down and nothing else.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;

    /**
     * PULL_TO_REFRESH covers idle and short pulls, RELEASE_TO_REFRESH a pull past the header
     * height, and REFRESHING the time until onRefreshComplete.
     */
    static final int PULL_TO_REFRESH = 0x0;
    static final int RELEASE_TO_REFRESH = 0x1;
    static final int REFRESHING = 0x2;

    /**
     * Scroll distance is the finger distance divided by this, so a 200 px drag moves the content
     * 100 px.
     */
    static final float FRICTION = 2.0f;

    /**
     * 刷新回调
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    protected T refreshableView;
    private BaseLoadingLayout headerLayout;
    private int headerHeight;
    private int state = PULL_TO_REFRESH;
    private boolean isPullToRefreshEnabled = true;
    /**
     * Shared by both touch handlers: set once a drag is recognised, and cleared on UP, CANCEL and
     * refresh completion.
     */
    private boolean isBeingDragged = false;
    /**
     * Y of the touch where a pull could start; pullEvent measures the pull from here.
     */
    private float initialMotionY;
    private float lastMotionY;
    /**
     * Minimum downward move before the gesture is taken from the child, so taps and small moves
     * still reach it.
     */
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, "松开刷新", "松开加载",
                "下拉刷新", "上拉加载更多", "正在刷新...");
        addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured by hand because the header has not been laid out yet, and its height is needed
        // now for the hiding padding and for the release threshold.
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();

        refreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 makes the child fill all the space left below the header.
        addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        // 隐藏头部
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the refreshable view shows its first line, so a pull may start
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final boolean isRefreshing() {
        return state == REFRESHING;
    }

    public final boolean isPullToRefreshEnabled() {
        return isPullToRefreshEnabled;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        this.isPullToRefreshEnabled = enable;
    }

    public final void setOnDownPullRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * 开始刷新: shows the header in its refreshing state and calls the listener.
     */
    public final void setRefreshing() {
        // A second call while refreshing returns here, so the listener is not called twice.
        if (state == REFRESHING) {
            return;
        }
        state = REFRESHING;
        headerLayout.refreshing();
        // A negative scroll of exactly the header height brings the header, which the padding
        // pushed above the top edge, fully into view.
        scrollTo(0, -headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * 刷新完成: hides the header.
     */
    public final void onRefreshComplete() {
        // This is the only way out of REFRESHING, so it also turns touch handling back on.
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        headerLayout.reset();
        scrollTo(0, 0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, every gesture passes to the child untouched.
        if (!isPullToRefreshEnabled || state == REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    initialMotionY = lastMotionY = event.getY();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    float dy = event.getY() - lastMotionY;
                    // Only a downward move larger than touchSlop starts a drag. With a slop of 16,
                    // a move of 20 px intercepts, while upward moves never do, so the child keeps
                    // its normal scrolling.
                    if (dy > touchSlop) {
                        lastMotionY = event.getY();
                        isBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child; the following events arrive
        // in onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled || state == REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    initialMotionY = lastMotionY = event.getY();
                    // Claiming ACTION_DOWN makes the later MOVE and UP events of this gesture come
                    // here.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started it continues even if isReadyForPull turns false, since
                // it is the layout that scrolls, not the child.
                if (isBeingDragged || isReadyForPull()) {
                    isBeingDragged = true;
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == RELEASE_TO_REFRESH) {
                        setRefreshing();
                    } else {
                        // A release short of the threshold snaps back without refreshing.
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        // min(..., 0) clips upward finger movement to zero. Example: down at y=100 and now at
        // y=340 gives round(-240 / 2) = -120, so the content moves 120 px down.
        int scrollY = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        scrollTo(0, scrollY);
        // With headerHeight 100, a scrollY of -120 crosses the threshold and switches the header
        // to its release look; dragging back to -100 switches it back. The state checks make each
        // header call happen once per crossing, not on every move.
        if (state == PULL_TO_REFRESH && headerHeight < Math.abs(scrollY)) {
            state = RELEASE_TO_REFRESH;
            headerLayout.releaseToRefresh();
        } else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(scrollY)) {
            state = PULL_TO_REFRESH;
            headerLayout.pullToRefresh();
        }
    }

    private static void measureView(View child) {
        // UNSPECIFIED lets the header report its natural size, unconstrained by any parent.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(spec, spec);
    }
}
