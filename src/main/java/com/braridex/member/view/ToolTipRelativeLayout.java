package com.braridex.member.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 承载提示气泡的布局: shows a tooltip just below a view that lies inside it.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Places the tooltip's top-left corner at the view's bottom-left corner, converted from screen
     * coordinates into this layout's. Example: layout at screen (0,100) and view at (40,300) with
     * height 50 give margins 40 and 250.
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
        int[] mine = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(mine);
        int left = 0;
        int top = 0;
        // With no view the tooltip sits at this layout's top-left corner.
        if (view != null) {
            view.getLocationOnScreen(target);
            left = target[0] - mine[0];
            top = target[1] - mine[1] + view.getHeight();
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A view above or left of this layout would give a negative margin, so it is clamped to 0.
        params.leftMargin = Math.max(0, left);
        params.topMargin = Math.max(0, top);
        addView(toolTipView, params);
        return toolTipView;
    }
}
