/*
 * Runs the filter screen for one Doc. onViewCreated decodes the Doc's image into previewBitmap,
 * shows it on a GL surface through gpuImage, and starts FilterPrefab.generatePreviews, whose
 * completion fills the horizontal palette. A tap in the palette comes back through
 * onFilterSelected, which swaps the filter on the live view and records it as currentFilter.
 * saveFilter later renders previewBitmap through that filter off the main thread, writes it over
 * doc.cropPath, stores the Doc and closes. The selected flags live on the shared
 * FilterPrefab.filters items, so this class, the palette adapter and FilterPrefab all change the
 * same state, and gpuImage and glSurfaceView exist only after onViewCreated decoded an image.
 */
package com.dorrotra.camerascanner.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.system.AppIntent;
import com.dorrotra.camerascanner.ui.NineEditActivity;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class NineFilterFragment extends BaseFragment implements FilterContract.FilterView, NineEditActivity.EditorCallback {

    /**
     * The listener is kept in a field, not in the arguments, so a fragment the system recreates
     * has none until its activity sets it again. onFilterSelected checks for that.
     */
    public static NineFilterFragment newInstanceWithPreview(NinePreviewWrapper previewWrapper, FilterSelectListener listener) {
        NineFilterFragment fragment = new NineFilterFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        // Read back in onViewCreated, where the wrapper's doc is used when no Doc was passed
        // directly.
        args.putParcelable("preview_wrapper", previewWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Doc goes under the key "bitmap", the same key onViewCreated reads the Doc from; fromMain
     * decides whether saving opens the Doc's children screen.
     */
    public static NineFilterFragment newInstanceWithDoc(Doc doc, boolean fromMain) {
        NineFilterFragment fragment = new NineFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_main", fromMain);
        args.putParcelable("bitmap", doc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    public interface FilterSelectListener {
        void onFilterSelected(FilterItem filterItem);
    }

    /**
     * Stays null for fragments made by newInstanceWithDoc unless setFilterSelectListener is
     * called.
     */
    private FilterSelectListener listener;

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @BindView(R.id.palette_recycler_view)
    RecyclerView paletteView;

    /**
     * Set only from the arguments of newInstanceWithPreview. onFilterSelected writes the chosen
     * filter into it, and the rotation callbacks update it.
     */
    private NinePreviewWrapper previewWrapper;
    private FilterContract.FilterPresenter presenter;
    /**
     * The decoded working image: shown on the surface, fed to the thumbnails and rendered by
     * saveFilter, which recycles it.
     */
    private Bitmap previewBitmap;
    /**
     * Drives glSurfaceView and also renders full-size output in applyFilter, where it doubles as
     * the lock.
     */
    jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
    private NineGLSurfaceCompatView glSurfaceView;
    private NinePaletteAdapter paletteAdapter;
    private Doc doc;
    /**
     * Always an element of FilterPrefab.filters, compared by type in onFilterSelected.
     */
    FilterItem currentFilter;
    ProgressDialog loadingDialog;
    private Unbinder unbinder;
    private boolean fromMain = false;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the get(0) below and before the palette adapter is built, since both
        // read the shared list.
        FilterPrefab.initFilters();
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            previewWrapper = args.getParcelable("preview_wrapper");
            doc = args.getParcelable("bitmap");
            fromMain = args.getBoolean("from_main", false);
        }
        // A Doc passed directly wins; otherwise the preview wrapper's Doc is used, and with
        // neither the activity closes.
        if (doc == null && previewWrapper != null) {
            doc = previewWrapper.doc;
        }
        if (doc == null) {
            Logger.error(tag,"init: doc is null, finish.");
            closeActivity();
            return;
        }
        if (presenter == null) {
            presenter = new FilterPresenterImpl(this);
        }
        // Stays visible until onPreviewComplete runs after the thumbnails are rendered, or until
        // the image turns out not to decode.
        showLoading();
        String imagePath = FileUtils.getImagePath(doc);
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.show(getActivity(), R.string.file_not_exist);
            closeActivity();
            return;
        }
        // The EXIF angle is only logged here; the bitmap is not rotated on this path.
        int exifAngle = BitmapUtils.getExifOrientation(imagePath);
        Logger.info(tag,"exifOrientation:" + exifAngle);

        currentFilter = FilterPrefab.filters.get(0);

        // When the view is created again, a bitmap this instance already holds, for example one
        // from onCropBack, is kept instead of decoding the file anew.
        if (previewBitmap == null)
            previewBitmap = BitmapUtils.decodeBitmap(imagePath, 1080);
        if (previewBitmap != null) {
            // Puts the selected flag back on Original so it agrees with currentFilter above,
            // whatever an earlier screen left in the shared list.
            FilterPrefab.resetSelection();
            FilterPrefab.generatePreviews(previewBitmap, this);

            gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(getActivity());
            glSurfaceView = view.findViewById(R.id.filter_surface);
            // The image size is set before GPUImage attaches, so the surface measures itself to
            // the image's aspect ratio.
            glSurfaceView.setImageSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            gpuImage.setGLSurfaceView(glSurfaceView);
            gpuImage.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
            gpuImage.setImage(previewBitmap);

        } else {
            // With nothing to render, the dialog is hidden at once, and gpuImage and glSurfaceView
            // stay null.
            hideLoading();
        }
        Logger.info(tag,"onViewCreated");
    }

    @Override
    public void onImagePathChanged(String path) {
        if (presenter == null) {
            Logger.error(tag,"mPresenter is null.");
            return;
        }
        showLoading();
        // The stored rotation is cleared first, so the angle below is built from the new file's
        // EXIF angle plus whatever getRotation now reports; with EXIF 90 and a rotation of 0, the
        // bitmap turns by 90.
        previewWrapper.setRotation(0);
        Bitmap bitmap = BitmapUtils.decodeBitmap(path, 1080);
        Logger.info(tag,"rotate:" + previewWrapper.getRotation());
        int exifAngle = BitmapUtils.getExifOrientation(path);
        if (previewWrapper.getRotation() + exifAngle != 0) {
            Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, previewWrapper.getRotation() + exifAngle);
            // an opaque black first pixel stops the reset, and the image shown and saved stays as
            // it was
            int testPixel = rotated.getPixel(0, 0);
            int alpha = Color.alpha(testPixel);

            int red = Color.red(testPixel);
            int green = Color.green(testPixel);
            int blue = Color.blue(testPixel);
            if (alpha == 0xFF && red == 0x00 && green == 0x00 && blue == 0x00) {
                this.hideLoading();
                return;
            }
            previewBitmap = rotated;
        } else {
            previewBitmap = bitmap;
        }
        // Thumbnails are rebuilt from the new image; onPreviewComplete then refreshes the palette
        // and reapplies currentFilter.
        FilterPrefab.generatePreviews(previewBitmap, this);

        Logger.info(tag,"resetView");
        if (previewBitmap != null && glSurfaceView != null) {
            glSurfaceView.setImageSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            glSurfaceView.forceLayout();
            // The old image is released before the new one is set on the same GPUImage.
            gpuImage.deleteImage();
            gpuImage.setImage(previewBitmap);
            // Selection goes back to Original by type, matching what the adapter's resetSelection
            // does by position.
            for (FilterItem item : FilterPrefab.filters) {
                if (item.type == 1) {
                    item.selected = true;
                    currentFilter = item;
                } else {
                    item.selected = false;
                }
            }
            if (paletteAdapter != null) {
                paletteAdapter.notifyDataSetChanged();
                paletteAdapter.resetSelection();
            }
        }
    }

    private void showLoading() {
        // One dialog is created lazily and reused by every later showLoading.
        if (loadingDialog == null) loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPreviewComplete() {
        hideLoading();
        // paletteView is null once onDestroyView has unbound it, which happens when thumbnails
        // finish after the view is gone.
        if (paletteView == null) {
            Logger.error(tag, "createPreviewComplete: paletteView is null. Ignore it.");
            return;
        }
        // The first completion builds the horizontal list. Later ones, from onImagePathChanged,
        // refresh the rows and put currentFilter back on the surface.
        if (paletteAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            paletteView.setLayoutManager(layoutManager);
            paletteAdapter = new NinePaletteAdapter();
            paletteAdapter.setFilterView(this);
            paletteView.setAdapter(paletteAdapter);
        } else {
            paletteAdapter.notifyDataSetChanged();
            if (currentFilter != null) {
                gpuImage.setFilter(currentFilter.filter);
            }
        }
    }

    public Bitmap getFilteredBitmap() {
        return applyFilter(previewBitmap);
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        // Locked on gpuImage because saveFilter calls this from an io thread while the main thread
        // may change filters.
        synchronized (gpuImage) {
            // The black-and-white filter is given the bitmap about to be filtered and then set
            // again, so the render uses that bitmap.
            if (currentFilter.type == 4) {
                ((BlackWhiteFilter) currentFilter.filter).setBitmap(bitmap);
                gpuImage.setFilter(currentFilter.filter);
            }
            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
            // The JPEG round trip at quality 100 returns a new bitmap without alpha instead of the
            // GPU output. If decoding fails, the result is null, which saveFilter turns into an
            // error.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
    }

    @Override
    public void onFilterSelected(FilterItem filterItem) {
        // The black-and-white filter is handed the current preview image before it is shown.
        if (filterItem.type == 4) {
            ((BlackWhiteFilter) filterItem.filter).setBitmap(previewBitmap);
        }
        if (previewWrapper != null)
            previewWrapper.filter = filterItem;
        // The surface filter changes only when the type differs, so tapping the selected item
        // again does not reset it, though the listener still hears about it.
        if (currentFilter == null || currentFilter != null && currentFilter.type != filterItem.type) {
            currentFilter = filterItem;
            gpuImage.setFilter(filterItem.filter);
        }
        if (listener != null)
            listener.onFilterSelected(filterItem);
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {
    }

    @Override
    public void setPresenter(FilterContract.FilterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears paletteView, which onPreviewComplete checks.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses the dialog, which was built with this activity, when the fragment leaves it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Overwrites the Doc's cropped picture (the app's own file it was read from) with the filtered
     * image, stores the Doc with its filter type and closes the screen. Both the preview and the
     * output bitmap are recycled here, so the fragment cannot render them afterwards.
     */
    public void saveFilter() {
        Logger.info(tag, "save filter");
        showLoading();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Bitmap outBitmap;
                if (currentFilter != null) {
                    // The filter type is stored on the Doc before rendering, and the Doc is
                    // persisted later in onNext.
                    doc.filterType = currentFilter.type;
                    outBitmap = getFilteredBitmap();
                    // applyFilter returns a fresh bitmap, so the preview is recycled here, and the
                    // output is recycled after saving.
                    if (outBitmap != previewBitmap) {
                        previewBitmap.recycle();
                    }

                } else {
                    // With no filter, the preview itself is saved and then recycled at the end.
                    outBitmap = previewBitmap;
                }
                if (outBitmap == null) {
                    emitter.onError(new Exception("export image error"));
                } else {
                    //save bitmap
                    Logger.info(tag, "save filter bitmap:" + outBitmap.getWidth() + "x" + outBitmap.getHeight());
                    File mBitmapFile = new File(doc.cropPath);
                    // Rewrites cropPath as an absolute path before the bitmap is saved there.
                    doc.cropPath = mBitmapFile.getAbsolutePath();
                    FileUtils.saveBitmap(mBitmapFile, outBitmap);
                    outBitmap.recycle();
                    emitter.onNext(0);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer o) {
                        // The single emitted item carries the success work. The Doc is saved
                        // through the DAO on the main thread and the result intent carries the Doc
                        // under CROP_BACK; with fromMain, the Doc's children screen opens with
                        // show_rating true before this activity closes.
                        hideLoading();
                        Intent data = new AppIntent().putExtra("CROP_BACK", doc);
                        MainApplication.getInstance().getDaoSession().getDocDao().save(doc);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        if (fromMain) {
                            Intent intent = new AppIntent(getActivity(), NineDocChildrenActivity.class);
                            intent.putExtra("doc", doc);
                            intent.putExtra("show_rating", fromMain);
                            startActivity(intent);
                        }
                        closeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // The preview may already be recycled, so the screen cannot save again.
                        ToastUtils.show(getActivity(), R.string.save_fail);
                        closeActivity();
                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );
    }

    @Override
    public void onPreviewChanged(NinePreviewWrapper previewWrapper) {
        // Only the rotation is copied, and only when this fragment was built with a preview
        // wrapper.
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }
    }

    public void onCropBack(Bitmap editedBitmap, NinePreviewWrapper previewWrapper) {
        Logger.info(tag, "cropBack");
        // The new image replaces previewBitmap even when the GL view does not exist yet, so
        // onViewCreated then reuses it instead of decoding.
        previewBitmap = editedBitmap;
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }

        // Thumbnails are not regenerated here; the presenter gets the new bitmap, and the surface
        // is resized and swapped to it.
        if (previewBitmap != null && glSurfaceView != null) {
            presenter.setSourceBitmap(previewBitmap);
            glSurfaceView.setImageSize(previewBitmap.getWidth(), previewBitmap.getHeight());
            glSurfaceView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(previewBitmap);
        }
    }


    public FilterItem getCurrentFilter() {
        return currentFilter;
    }

}
