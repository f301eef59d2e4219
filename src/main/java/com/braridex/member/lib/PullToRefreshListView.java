/*
 * Puts a ListView under the pull-to-refresh header. It tells the base class when the list is
 * scrolled to its very top, which is when a downward drag may pull the header out.
 */
package com.braridex.member.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.braridex.member.lib.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list is built in code with null attrs, so XML attributes given to this widget apply
        // to the outer layout, not to the list.
        ListView lv = new InternalListView(context, null);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView lv = getRefreshableView();
        // An empty list, or one not laid out yet, counts as being at the top, so pulling still
        // works on an empty screen.
        if (lv.getCount() == 0 || lv.getChildCount() == 0) {
            return true;
        }
        if (lv.getFirstVisiblePosition() == 0) {
            View first = lv.getChildAt(0);
            // The first item must sit fully at the top: its top edge may not be above the list's
            // top padding. Scrolled by a few pixels, its top is smaller and no pull starts.
            return first != null && first.getTop() >= lv.getPaddingTop();
        }
        return false;
    }

    /**
     * Both setEmptyView paths go straight to ListView's own method.
     */
    class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyView(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
