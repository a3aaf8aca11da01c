package com.renrazo.global;

import com.dorrotra.camerascanner.R;

/**
 * The resources of AppTitlebar, taken from R.
 */
public final class TitleBarRes {

    private TitleBarRes() {
    }

    public static final class LayoutIds {
        public static final int layout_title = R.layout.layout_title;
    }

    public static final class ViewIds {
        public static final int toolbar = R.id.toolbar;
        public static final int title_text = R.id.title_text;
        public static final int iv_back = R.id.iv_back;
        public static final int title_settings = R.id.title_settings;
    }
}
