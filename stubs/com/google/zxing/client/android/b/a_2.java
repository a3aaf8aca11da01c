// Replacement for the zxing Android app's clipboard helper (com.google.zxing.client.android.b.a_2,
// not served): puts text on the system clipboard.
package com.google.zxing.client.android.b;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    /** Puts text on the clipboard as plain text; null text changes nothing. */
    public static void a(CharSequence text, Context context) {
        if (text == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
