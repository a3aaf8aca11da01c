/*
 * Singleton wrapper over Glide. load builds a request from the model chosen by ImageOptions, wraps
 * an optional ImageLoadListener in a Glide RequestListener, and places the result into the
 * ImageView.
 */
package com.dorrotra.camerascanner.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Shows pictures in image views through Glide.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, ImageView imageView, ImageOptions options) {
        // With no listener, no RequestListener is attached and nothing is reported back.
        load(context, imageView, options, null);
    }

    public void load(Context context, ImageView imageView, ImageOptions options, final ImageLoadListener listener) {
        // Glide.with(context) ties the request to that context's lifecycle; the model is whichever
        // of path, uri or bytes getModel picks.
        RequestBuilder<Drawable> request = Glide.with(context).load(options.getModel());
        if (listener != null) {
            request = request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
                    listener.onFailed(e);
                    // Returning false keeps Glide's normal failure handling in place; the
                    // GlideException handed on may be null.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    listener.onLoaded(resource);
                    // Returning false lets Glide still set the drawable into the ImageView after
                    // the listener has seen it.
                    return false;
                }
            });
        }
        request.into(imageView);
    }
}
