// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.utils;

/** Turns a value into the text drawn beside it. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
