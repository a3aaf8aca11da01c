/*
 * A key and string value for one event parameter; an int is stored as its decimal text.
 */
package com.dorrotra.camerascanner.analytics;

public class AnalyticsParam {
    public String key;
    public String value;


    public AnalyticsParam(String key, int value) {
        this(key,String.valueOf(value));
    }

    public AnalyticsParam(final String key, final String value) {
        this.key = key;
        this.value = value;
    }
}
