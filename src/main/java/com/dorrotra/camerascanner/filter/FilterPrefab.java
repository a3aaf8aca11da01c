/*
 * Builds one shared, process-wide list of seven filter choices and works on it. initFilters fills
 * it once, and generatePreviews renders a small thumbnail through each filter on an io thread,
 * then reports back on the main thread. resetSelection moves the selected flag back to the first
 * entry, and the autoFilter methods run the Auto entry over a whole image. The list and the flags
 * on its items are shared with the filter screen and the palette adapter, so initFilters has to
 * run before the other methods or those classes read the list.
 */
package com.dorrotra.camerascanner.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.lowagie.text.PageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterPrefab {

    /**
     * Filled by initFilters and never cleared here. Positions differ from type numbers (gray, type
     * 3, sits at index 5), so code that picks a filter by index depends on the order in
     * initFilters.
     */
    public static List<FilterItem> filters = new ArrayList<>();
    private static Object lock = new Object();

    public static void initFilters() {
        // Returning on a non-empty list keeps a second call from adding seven more entries.
        if (filters.size() > 0) return;
        GPUImageFilterGroup original = new GPUImageFilterGroup();
        original.addFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter());
        // Original wraps the base GPUImageFilter, which passes pixels through unchanged, and
        // starts out selected; resetSelection and the adapter expect it at index 0.
        filters.add(new FilterItem(1, MainApplication.getInstance().getString(R.string.filter_original), original, true));
        filters.add(new FilterItem(2, MainApplication.getInstance().getString(R.string.filter_auto), new AutoFilter()));
        filters.add(new FilterItem(4, MainApplication.getInstance().getString(R.string.filter_black_white), new BlackWhiteFilter()));
        filters.add(new FilterItem(5, MainApplication.getInstance().getString(R.string.filter_lighten), new LightenFilter()));
        filters.add(new FilterItem(6, MainApplication.getInstance().getString(R.string.filter_enhance), new EnhanceFilter()));
        GPUImageFilterGroup grayscale = new GPUImageFilterGroup();
        grayscale.addFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter());
        filters.add(new FilterItem(3, MainApplication.getInstance().getString(R.string.filter_gray), grayscale));
        filters.add(new FilterItem(7, MainApplication.getInstance().getString(R.string.filter_detect), new DetectFilter()));
    }

    /**
     * Renders one thumbnail per filter into each item's previewBitmap, then calls
     * view.onPreviewComplete, also when rendering fails. The lock covers only building and
     * subscribing the chain.
     */
    public static void generatePreviews(final Bitmap bitmap, FilterContract.FilterView view) {
        synchronized (lock) {
            Logger.info("NineFilterPrefab","开始生成预览：" + bitmap);
            // Rendering runs on an io thread and the observer runs on the main thread, so the view
            // callback can touch the UI.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    Logger.info("NineFilterPrefab", "缩小图片:");
                    Bitmap smallBitmap;
                    int uW, uH;

                    // The shorter side becomes 140 px and the longer side keeps the aspect ratio.
                    // A 1080x1920 source gives 140 by 1920 / (1080 / 140) = 248.9, truncated to
                    // 248, and a square source takes the else branch and becomes 140x140.
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        uW = 140;
                        uH = (int) (bitmap.getHeight() / (bitmap.getWidth() / (float) uW));
                    } else {
                        uH = 140;
                        uW = (int) (bitmap.getWidth() / (bitmap.getHeight() / (float) uH));
                    }
                    smallBitmap = Bitmap.createScaledBitmap(bitmap, uW, uH, true);

                    // One GPUImage serves all thumbnails; only its filter changes between
                    // iterations, and deleteImage releases the image afterwards.
                    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(MainApplication.getInstance());
                    gpuImage.setImage(smallBitmap);
                    for (int i = 0; i < filters.size(); i++) {
                        // The black-and-white filter is handed the small copy through setBitmap
                        // before it renders, as the fragment does with its own bitmaps.
                        if(filters.get(i).type == 4)
                            ((BlackWhiteFilter)filters.get(i).filter).setBitmap(smallBitmap);
                        gpuImage.setFilter(filters.get(i).filter);
                        filters.get(i).previewBitmap = gpuImage.getBitmapWithFilterApplied();
                        Logger.info("NineFilterPrefab", "渲染第" + i + "张预览完成");
                        // Each index is emitted, but the observer ignores it; only completion or
                        // error matter.
                        emitter.onNext(i);
                    }
                    Logger.info("NineFilterPrefab", "生成预览完成！");
                    gpuImage.deleteImage();

                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Observer<Integer>() {
                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(Integer o) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error still reports completion so the screen hides its loading
                            // dialog. Items rendered before the failure keep their new thumbnails,
                            // and the rest keep older ones or null.
                            if(view!=null)
                                view.onPreviewComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Disposes the subscription captured in onSubscribe once the single
                            // pass ends.
                            disposable.dispose();
                            if(view!=null)
                                view.onPreviewComplete();
                        }

                    }
            );
        }
    }

    /**
     * Assumes initFilters has run; on an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public static void resetSelection() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).selected = false;
        }
        filters.get(0).selected = true;
    }

    /**
     * Calls initFilters itself, so it works without the filter screen. Index 1 is the Auto entry
     * given initFilters' order, and a new GPUImage is made on every call.
     */
    public static Bitmap autoFilterBitmap(Context context, Bitmap bitmap){
        Logger.info("NineFilterPrefab", "autoFilter:");
        initFilters();
        jp.co.cyberagent.android.gpuimage.GPUImage gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(filters.get(1).filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public static Bitmap autoFilterPath(Context context, String path) {
        Logger.info("NineFilterPrefab", "autoFilter:" + path);
        long tm = System.currentTimeMillis();
        // Passes iText's A3 page width in points as the size argument of BitmapUtils.decodeBitmap,
        // then times the decode for the log.
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, (int) PageSize.A3.getRight());
        Logger.info("NineFilterPrefab", "bitmap decode time:" + (System.currentTimeMillis() - tm));
        return autoFilterBitmap(context, bitmap);
    }
}
