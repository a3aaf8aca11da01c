package com.dorrotra.camerascanner;

/**
 * View ids of the scan result screen and its button items, taken from R.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final class ResultItemIds {
        public static final int ll_rescan = R.id.ll_rescan;
        public static final int tv_language = R.id.tv_language;
        public static final int ll_language = R.id.ll_language;
        public static final int iv_qrcode = R.id.iv_qrcode;
        public static final int iv_type_icon = R.id.iv_type_icon;
        public static final int tv_type_name = R.id.tv_type_name;
        public static final int tv_time = R.id.tv_time;
        public static final int viewstub_text = R.id.viewstub_text;
        public static final int viewstub_contact = R.id.viewstub_contact;
        public static final int rv_function = R.id.rv_function;
        public static final int ll_button = R.id.ll_button;
        public static final int iv_button_icon = R.id.iv_button_icon;
        public static final int tv_button_text = R.id.tv_button_text;
    }
}
