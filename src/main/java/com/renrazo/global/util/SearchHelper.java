package com.renrazo.global.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

public final class SearchHelper {

    private SearchHelper() {
    }

    /**
     * An http(s) URL opens in the browser; any other text goes to a web search.
     */
    public static void openWebSearch(Context context, String text) {
        if (URLUtil.isNetworkUrl(text)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, text);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the given URL in the browser.
     */
    public static void openProductSearch(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
