// Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart, served only by JitPack): only the members the app calls, written from the callers.
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;

public abstract class Utils {
    /** The number with exactly digitCount decimals (half up), without grouping, e.g. 12.3 -> "12.30". */
    public static String formatDecimal(double number, int digitCount) {
        // Unlike this stub, the library's DecimalFormat groups thousands: 1234.5 gives "1,234.50".
        return BigDecimal.valueOf(number).setScale(digitCount, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
