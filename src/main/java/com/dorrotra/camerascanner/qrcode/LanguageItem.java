/*
 * Plain holder for one product-search country entry; name and code are fixed at construction, and
 * only the selected flag, which starts false, changes afterwards.
 */
package com.dorrotra.camerascanner.qrcode;

/**
 * One product-search country: its display name, its code (the search URL prefix the query is
 * appended to) and whether it is the chosen one.
 */
public class LanguageItem {
    private String name;
    private String code;
    private boolean selected;

    public LanguageItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
