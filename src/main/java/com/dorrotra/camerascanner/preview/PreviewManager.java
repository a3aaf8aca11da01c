/*
 * Storage helper for the preview screen; removeDocs deletes pages through DocsController and then
 * drops them from the options' page list.
 */
package com.dorrotra.camerascanner.preview;

import android.app.Activity;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.DocsController;

import java.util.ArrayList;

/**
 * Storage work of the preview screen.
 */
public class PreviewManager {

    public PreviewManager(Activity activity) {
    }

    /**
     * Removes the pages deleted on the preview screen: their stored rows (pages of a camera batch
     * are not stored yet) and the picture files the app made for them. The options stop listing
     * them.
     */
    public void removeDocs(ArrayList<Doc> docs, NinePreviewOptions options) {
        // Null or empty input changes nothing and calls no storage code.
        if (docs == null || docs.isEmpty()) return;
        DocsController.deletePages(docs);
        // removeAll matches entries with equals, so only entries equal to the removed Docs leave
        // options.docs.
        options.docs.removeAll(docs);
    }
}
