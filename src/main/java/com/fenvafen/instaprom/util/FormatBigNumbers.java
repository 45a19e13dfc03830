/*
 * Shortens an int count for display to a K, M or B form with at most one decimal, all in one
 * static method.
 */
package com.fenvafen.instaprom.util;

import java.util.Locale;

public class FormatBigNumbers {

    /**
     * Counts from a thousand up are shortened to one decimal, cut rather than rounded, with a
     * trailing ".0" dropped: 1234 gives "1.2K", 1000 gives "1K", 1200000 gives "1.2M". Smaller
     * counts, negative ones included, stay as they are.
     */
    public static String format(int number) {
        // Widening to long before Math.abs matters for Integer.MIN_VALUE, whose int absolute value
        // would stay negative and skip the shortening.
        long value = Math.abs((long) number);
        if (value < 1000) {
            return String.valueOf(number);
        }
        String suffix = "K";
        long divider = 1000;
        if (value >= 1000000000) {
            suffix = "B";
            divider = 1000000000;
        } else if (value >= 1000000) {
            suffix = "M";
            divider = 1000000;
        }
        // Tenths are cut by integer division: 1999999 gives 19999990 / 1000000 = 19, so "1.9M";
        // 999999 gives 9999, so "999.9K" rather than rolling over to M.
        long tenths = value * 10 / divider;
        String shortened = tenths % 10 == 0
                ? String.valueOf(tenths / 10)
                : String.format(Locale.US, "%d.%d", tenths / 10, tenths % 10);
        return (number < 0 ? "-" : "") + shortened + suffix;
    }
}
