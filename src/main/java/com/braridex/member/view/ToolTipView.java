package com.braridex.member.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 提示气泡: a rounded box with the tooltip's text, shown by {@link ToolTipRelativeLayout}.
 */
public class ToolTipView extends TextView {

    public ToolTipView(Context context, ToolTip toolTip) {
        super(context);
        // One 8dp unit sets the padding (full at the sides, half above and below) and the corner
        // radius (half).
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setText(toolTip.getText());
        setTextColor(toolTip.getTextColor());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(toolTip.getColor());
        bg.setCornerRadius(pad / 2f);
        setBackgroundDrawable(bg);
        if (toolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP) {
            // Slides down from 4 units (32dp) above its place over 300 ms, once the view is drawn.
            TranslateAnimation anim = new TranslateAnimation(0, 0, -pad * 4, 0);
            anim.setDuration(300);
            setAnimation(anim);
        }
    }

    /**
     * 移除提示
     */
    public void remove() {
        // Stops a running slide first.
        clearAnimation();
        ViewGroup parent = (ViewGroup) getParent();
        // The parent is null once the view has been removed, so calling this twice does nothing.
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
