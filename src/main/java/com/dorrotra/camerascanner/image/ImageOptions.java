/*
 * Immutable value naming one picture source, filled through its Builder; getModel gives Glide the
 * first non-null of path, uri and data, or null when none was set.
 */
package com.dorrotra.camerascanner.image;

import android.net.Uri;

/**
 * What ImageLoader shows: a file path, a uri or encoded picture bytes (the first one set, in
 * that order). Built with {@link Builder}.
 */
public class ImageOptions {
    final String path;
    final Uri uri;
    final byte[] data;

    private ImageOptions(Builder builder) {
        this.path = builder.path;
        this.uri = builder.uri;
        this.data = builder.data;
    }

    /**
     * For example, options built with both a path and bytes yield the path, and the bytes are
     * ignored.
     */
    Object getModel() {
        if (path != null) {
            return path;
        }
        if (uri != null) {
            return uri;
        }
        return data;
    }

    public static class Builder {
        private String path;
        private Uri uri;
        private byte[] data;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * The array is kept as given, not copied, so later changes to it show through.
         */
        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
