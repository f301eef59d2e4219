package com.braridex.member.view;

/**
 * 提示气泡的内容: text, colours and how it appears (built with the with... methods).
 */
public class ToolTip {

    public enum AnimationType {
        FROM_MASTER_VIEW, FROM_TOP, NONE
    }

    private CharSequence text;
    /**
     * Colours are ARGB: white text on an opaque dark grey box unless changed.
     */
    private int textColor = 0xFFFFFFFF;
    private int color = 0xFF333333;
    /**
     * ToolTipView animates only FROM_TOP; every other value appears without animation.
     */
    private AnimationType animationType = AnimationType.FROM_MASTER_VIEW;

    public ToolTip withText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToolTip withTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getColor() {
        return color;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }
}
