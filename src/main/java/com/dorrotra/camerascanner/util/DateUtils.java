/*
 * Formats moments for names and tells whether a day has passed, measured against the wall clock.
 */
package com.dorrotra.camerascanner.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows them, and the one-day check of the prompts.
 */
public class DateUtils {
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    /**
     * Date and time of a moment, e.g. "2019-03-08 14-05-09"; it becomes part of document and file
     * names, so it holds no ':' or '/'.
     */
    public static String formatDate(long time) {
        // A new formatter per call, so threads share none; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date(time));
    }

    /**
     * True when more than 24 hours have passed since the given moment.
     */
    public static boolean isMoreThanOneDay(long time) {
        // ONE_DAY is 86,400,000 ms; a time in the future gives a negative difference and false.
        return System.currentTimeMillis() - time > ONE_DAY;
    }
}
