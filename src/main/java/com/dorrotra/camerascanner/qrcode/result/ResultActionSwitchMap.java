/*
 * Turns each ResultButtonType into a small integer case label, so a switch can branch on
 * CASE_BY_BUTTON_TYPE[type.ordinal()] with fixed labels.
 */
package com.dorrotra.camerascanner.qrcode.result;

public final class ResultActionSwitchMap {
    // Maps each ResultButtonType ordinal to its switch case label
    public static final int[] CASE_BY_BUTTON_TYPE = new int[ResultButtonType.values().length];

    static {
        // The labels run from 1 to 6. Any constant not listed keeps the array's default of 0,
        // which matches none of them.
        CASE_BY_BUTTON_TYPE[ResultButtonType.WebSearch.ordinal()] = 1;
        CASE_BY_BUTTON_TYPE[ResultButtonType.CommoditySearch.ordinal()] = 2;
        CASE_BY_BUTTON_TYPE[ResultButtonType.Share.ordinal()] = 3;
        CASE_BY_BUTTON_TYPE[ResultButtonType.CallUp.ordinal()] = 4;
        CASE_BY_BUTTON_TYPE[ResultButtonType.AddContact.ordinal()] = 5;
        CASE_BY_BUTTON_TYPE[ResultButtonType.SendMail.ordinal()] = 6;
    }
}
