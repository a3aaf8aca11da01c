/*
 * Pairs a listener that takes picture bytes with a name and a provider that is told the saved
 * path.
 */
package com.dorrotra.camerascanner.camera;

import com.dorrotra.camerascanner.base.Callback;

public interface PictureApi {
    interface PictureListener {
        void onPicture(byte[] data, String name);
    }

    interface PictureProvider extends Callback<PictureListener> {
        void onSaved(String path);
    }
}
