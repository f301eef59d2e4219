/*
 * Wraps a single NumberPicker in a vertical, centred LinearLayout. Each index from 0 to
 * values.length-1 shows the string at that position, and getDate maps the selected index back to
 * that string.
 */
package com.braridex.UI;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 选择器: a NumberPicker over the given values, put into a dialog; getDate() is the chosen value.
 */
public class CustomNumberPicker extends LinearLayout {
    private final NumberPicker picker;
    private final String[] values;

    public CustomNumberPicker(Context context, String[] values) {
        super(context);
        this.values = values;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value is chosen only by scrolling and no keyboard opens.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        // With an empty array the maximum stays 0 instead of -1.
        picker.setMaxValue(Math.max(values.length - 1, 0));
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getDate() {
        if (values.length == 0) {
            // An empty array has no element for index 0, so an empty string is returned instead.
            return "";
        }
        return values[picker.getValue()];
    }
}
