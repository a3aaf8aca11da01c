// Replacement for the zxing Android app's clipboard helper
// (com.google.zxing.client.android.clipboard.ClipboardInterface, not served): puts text on the
// system clipboard.
package com.google.zxing.client.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardInterface {

    private ClipboardInterface() {
    }

    /** Puts text on the clipboard as plain text; null text changes nothing. */
    public static void setText(CharSequence text, Context context) {
        if (text == null) return;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Exceptions from setPrimaryClip reach the caller here, while zxing's own helper
            // catches and logs them.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
