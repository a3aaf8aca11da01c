/*
 * Supplies one PreviewImageView page per NinePreviewWrapper to a ViewPager and loads each page's
 * document image by file path. Views are kept in a map keyed by wrapper, and destroyItem removes a
 * page's view from both the container and the map. Because every page returns POSITION_NONE,
 * notifyDataSetChanged rebuilds all pages, which keeps them in step after items are added or
 * removed.
 */
package com.dorrotra.camerascanner.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.view.PreviewImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<NinePreviewWrapper> previews;
    private HashMap<NinePreviewWrapper, PreviewImageView> cache = new HashMap<>();
    private Callback listener;

    public PreviewPagerAdapter(Context context, ArrayList<NinePreviewWrapper> previews, Callback listener) {
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override public Object instantiateItem(ViewGroup parent, int position) {
        NinePreviewWrapper wrapper = previews.get(position);
        // A cached view is reused only until destroyItem removes it, and the image is loaded again
        // either way.
        PreviewImageView img = cache.get(wrapper);
        if (img == null) {
            img = new PreviewImageView(context);
        }
        ImageLoader.getInstance().load(context, img, new ImageOptions.Builder().uri(FileUtils.toFileUri(FileUtils.getImagePath(wrapper.doc))).build());
        parent.addView(img);
        cache.put(wrapper, img);
        return img;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is the view itself: after a delete, position no longer matches the list.
        ImageView img = (ImageView) object;
        if (img != null) {
            img.setImageBitmap(null);
            recycleImage(img);
            container.removeView(img);
            // Removes the map entry whose value is this view, so a later instantiateItem for that
            // wrapper builds a new view.
            cache.values().remove(img);
        }
    }

    @Override public int getCount() {
        return previews.size();
    }

    /**
     * Recycles the bitmap only when the drawable is a BitmapDrawable whose bitmap is not yet
     * recycled, then asks the runtime for a garbage collection.
     */
    public void recycleImage(ImageView img) {
        if (img == null) return;
        Drawable d = img.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        System.gc();
    }

    public interface Callback {

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
