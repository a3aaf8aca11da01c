/*
 * Declares the preview screen's listener interface and its event type, which carries no data.
 */
package com.dorrotra.camerascanner.preview;

/**
 * Callbacks of the preview screen.
 */
public interface PreviewCallbacks {

    interface PreviewListener {
        void onPreviewEvent(PreviewEvent event);
    }

    /**
     * Something that happened to a page of the preview.
     */
    class PreviewEvent {
    }
}
