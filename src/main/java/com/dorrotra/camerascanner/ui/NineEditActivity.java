/*
 * Lets the user crop, rotate and filter one document image, then returns the result as a saved
 * JPEG. The image arrives as a NinePreviewWrapper in the launching intent, and onCreate finishes
 * at once if the wrapper or its image path is missing. Otherwise it opens the crop tab. Two bottom
 * icons switch between a crop fragment and a filter fragment. Both are always looked up by tag in
 * the support fragment manager; each is added on first use and afterwards only hidden or shown.
 * Moving to filter runs a smart crop and hands the rotated result to the filter tab, while moving
 * back to crop renders the filtered bitmap on an IO thread. Saving writes the bitmap to the temp
 * directory and returns its path with RESULT_OK.
 */
package com.dorrotra.camerascanner.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.contract.EditContract;
import com.dorrotra.camerascanner.cropper.NineCropperFragment;
import com.dorrotra.camerascanner.filter.FilterItem;
import com.dorrotra.camerascanner.filter.NineFilterFragment;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.view.MainDialog;
import com.dorrotra.camerascanner.view.ProgressDialog;
import com.dorrotra.camerascanner.view.TopBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;

public class NineEditActivity extends BaseActivity
                                implements View.OnClickListener,
                                EditContract.Editor {
    @BindView(R.id.crop_view)
    ImageView mCropView;
    @BindView(R.id.filter_view)
    ImageView mFilterView;
    @BindView(R.id.titlebar)
    TopBar mTopBar;

    private ProgressDialog loadingDialog;

    private Doc doc;

    /**
     * Set in onSave from the crop tab's isCropReady; reportEditEvent turns it into crop mode 1
     * (true) or 0 (false).
     */
    private boolean fromOrigin;// set crop ready, after crop end

     /**
      * Tags under which tab fragments are looked up. Every loop over the tabs visits them in this
      * order, and switchTab adds new fragments under the same names.
      */
     String[] tabNames = {"edit", "crop", "filter"};
     private Fragment currentFragment;
     /**
      * Degrees last reported by the crop tab. It is applied to the cropped bitmap both on save and
      * on the handoff to the filter tab, and resetAllViews sets it back to 0.
      */
     int rotation = 0;
     String currentTab = "";
     /**
      * Toggled by tapping the crop icon while the crop tab is showing. It picks that icon and is
      * passed to setTrimEnabled.
      */
     boolean trimAll = false;
     /**
      * Set by reset and by rendering for the crop tab; while true, hasUnsavedChanges returns true
      * without asking the tabs.
      */
     boolean edited = false;
     /**
      * Once the filter icon has been tapped, later crop-icon toggles still flip trimAll but no
      * longer call setTrimEnabled.
      */
     boolean filterTouched = false;
     /**
      * True while the smart crop started from the filter icon is running. onClick ignores every
      * tap until the last crop callback clears it.
      */
     boolean cropping = false;
     private NinePreviewWrapper previewWrapper;
     private EditContract.Presenter listener;
     /**
      * Kept in a field so that the same instance is given to new filter fragments and to restored
      * ones in onAttachFragment.
      */
     private final NineFilterFragment.FilterSelectListener filterSelectListener = new NineFilterFragment.FilterSelectListener() {
         @Override
         public void onFilterSelected(FilterItem item) {
            applyFilter(item);

         }
     };
     private final NineCropperFragment.OnRotateListener rotateListener = new NineCropperFragment.OnRotateListener() {
         @Override
         public void onRotated(int rotate) {
             setRotation(rotate);
         }
     };


    @Override
    public void setListener(Object listener) {
        // The cast picks the typed overload below, so this does not call itself. A listener that
        // is not a Presenter throws ClassCastException.
        this.setListener(((EditContract.Presenter) listener));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);
        if (!loadPreviewWrapper()) {
            finish();
            return;
        }
        bindFilterCropClicks();
        showCropTab();
        initTitleBar();
    }

    /**
     * Tabs that the fragment manager restores when the screen is recreated (a turn of the device)
     * come back without their listeners, so every tab gets them here as it is attached.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof NineCropperFragment) {
            ((NineCropperFragment) fragment).setRotateListener(rotateListener);
        } else if (fragment instanceof NineFilterFragment) {
            ((NineFilterFragment) fragment).setFilterSelectListener(filterSelectListener);
        }
    }

    private void initTitleBar() {
        // Back asks to save only when hasUnsavedChanges reports something; otherwise it just
        // finishes.
        mTopBar.setBackButton(R.drawable.abc_ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(tag, "on back ");
                Analytics.getInstance().logEvent("editor_edit_back");
                    if (hasUnsavedChanges()) {
                        showQuitDialog();
                    } else {
                        finish();
                    }
            }
        });

        // Inflated with no parent and placed as the title bar's custom view. Tapping the reset
        // text logs and resets; a tap elsewhere on the custom view only resets.
        View view = LayoutInflater.from(this).inflate(R.layout.reset_layout, null);
        view.findViewById(R.id.reset_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("editor_edit_reset");
                edited = true;
                resetAllViews();
            }
        });
        mTopBar.setCustomView(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllViews();
            }
        });

        mTopBar.addAction(R.drawable.selector_ic_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onSave();
            }
        });
    }

    /**
     * Asks before leaving with unsaved work: the negative button discards and finishes, and the
     * positive button runs onSave, which finishes only if a bitmap was saved.
     */
    private void showQuitDialog() {
        final MainDialog dialog = new MainDialog(NineEditActivity.this);
        dialog.setMessage(R.string.confirm_quit);
        dialog.setPositiveText(R.string.save);
        dialog.setNegativeText(R.string.cancel);
        dialog.setCallback(new MainDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onConfirm(String result) {
                onSave();
            }
        });
        dialog.show();
    }

    /**
     * Reset clears the rotation first, then hands the original image path to each existing tab
     * that implements EditorCallback. If the path is empty, it toasts and stops, so tabs already
     * visited in tabNames order keep their reset.
     */
    private void resetAllViews() {
        rotation = 0;
        edited = true;
        Logger.debug(tag, "resetAllView");
        for (String name : tabNames) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment != null && fragment instanceof EditorCallback) {
                if (TextUtils.isEmpty(FileUtils.getImagePath(previewWrapper.doc))) {
                    ToastUtils.show(this, R.string.reset_fail);
                    return;
                }
                previewWrapper.setRotation(0);
                ((EditorCallback) fragment).onImagePathChanged(FileUtils.getImagePath(previewWrapper.doc));
            }
        }
    }

    private void showCropTab() {
        switchTab("crop");
    }

    /**
     * A null item is ignored. Otherwise the filter is stored on the shared wrapper and every
     * existing EditorCallback tab is told about it.
     */
    private void applyFilter(FilterItem item) {
        if (item == null) return;
        previewWrapper.filter = item;
        for (String tag : tabNames) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof EditorCallback) {
                ((EditorCallback) fragment).onFilterChanged(item);
            }
        }
    }

    /**
     * The rotation is stored and pushed to the shared wrapper, but only the tab tagged filter gets
     * onPreviewChanged; the loop skips every other tag.
     */
    private void setRotation(int rotation) {
        this.rotation = rotation;
        previewWrapper.setRotation(this.rotation);
        for (String tag : tabNames) {
            if (!tag.equals("filter")) continue;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment instanceof EditorCallback) {
                previewWrapper.setRotation(rotation);
                ((EditorCallback) fragment).onPreviewChanged(previewWrapper);
            }
        }
    }

    /**
     * Reads the parcelable extra preview_wrapper. It returns false when it is absent or its doc
     * has no image path, and onCreate then finishes.
     */
    private boolean loadPreviewWrapper() {
        previewWrapper = getIntent().getParcelableExtra("preview_wrapper");
        return previewWrapper != null && !TextUtils.isEmpty(FileUtils.getImagePath(previewWrapper.doc));
    }

    /**
     * Every existing tab is hidden and the requested one is shown or created, all in one
     * transaction. commitAllowingStateLoss lets the switch go through even after the activity
     * state has been saved, where commit would throw.
     */
    void switchTab(String newTab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : tabNames) {
            currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }
        currentTab = newTab;
        // currentFragment served as the loop variable above and is reassigned here to the
        // requested tab.
        currentFragment = getSupportFragmentManager().findFragmentByTag(newTab);
        Bundle bundle = new Bundle();
        if (currentFragment == null) {
            switch (newTab) {
                case "filter":
                    currentFragment = NineFilterFragment.newInstanceWithPreview(previewWrapper, filterSelectListener);
                    break;
                case "crop":
                    // The crop tab is given its rotate listener directly and gets the wrapper,
                    // ORIGIN_FROM true and single_mode false in its arguments.
                    currentFragment = new NineCropperFragment();
                    ((NineCropperFragment) currentFragment).setRotateListener(rotateListener);
                    bundle.putParcelable("doc", doc);
                    bundle.putBoolean("ORIGIN_FROM", true);
                    bundle.putBoolean("single_mode", false);
                    bundle.putParcelable("preview_wrapper", previewWrapper);
                    currentFragment.setArguments(bundle);
                    break;
            }
            transaction.add(R.id.edit_fra_layout, currentFragment, newTab);
        } else {
            transaction.show(currentFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void bindFilterCropClicks() {
        mFilterView.setOnClickListener(this);
        mCropView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (cropping) {
            Logger.debug(tag, "isCropping");
            return;
        }
        switch (v.getId()) {
            case R.id.filter_view: {
                filterTouched = true;
                Logger.debug(tag, "onClick filter_view");
                // filterTouched is set even when the filter tab is already showing, so crop
                // toggles stop calling setTrimEnabled from the first tap on this icon.
                if (currentTab.equals("filter")) return;
                Analytics.getInstance().logEvent("editor_filter_click");
                cropping = true;
                mFilterView.setImageResource(R.drawable.icon_filter_on);
                mCropView.setImageResource(R.drawable.icon_trim);
                // The smart crop may call back more than once. Each call updates the crop view,
                // and only the lastTime call switches tabs and clears cropping.
                final Fragment cropFragment = findFragment("crop");
                if (cropFragment != null) {
                    Logger.debug(tag, "cropOriginPic");
                    NineCropperFragment cf = (NineCropperFragment) cropFragment;
                    cf.mCropView.setCanDrawPL(false);
                    cf.onSmartCropRequest(new SmartCropper.CropCallback() {
                        @Override
                        public void onCropped(Bitmap bitmap, boolean lastTime) {
                            cf.mCropView.setImageBitmap(bitmap);
                            if (!lastTime) return;
                            switchTab("filter");
                            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap);
                            // Applies the rotation last reported by the crop tab, e.g. 90, before
                            // the filter tab receives the image. currentFragment is the filter tab
                            // that switchTab just selected.
                            croppedBitmap = BitmapUtils.rotateBitmap(croppedBitmap, rotation);
                            ((NineFilterFragment) currentFragment).onCropBack(croppedBitmap, previewWrapper);
                            cropping = false;
                        }
                    });
                }
                break;
            }
            case R.id.crop_view: {
                mFilterView.setImageResource(R.drawable.icon_filter);
                // On the crop tab the icon toggles the trim mode. Starting from false, a tap shows
                // the adsorb icon, sets trimAll to true and passes true to setTrimEnabled, unless
                // the filter icon was ever tapped.
                if (currentTab.equals("crop")) {
                    NineCropperFragment cropFragment = (NineCropperFragment) findFragment("crop");
                    if (trimAll) {
                        mCropView.setImageResource(R.drawable.icon_trim_all);
                    } else {
                        mCropView.setImageResource(R.drawable.icon_adsorb);
                    }
                    trimAll = !trimAll;
                    if (!filterTouched) {
                        cropFragment.setTrimEnabled(trimAll);
                    }
                    Analytics.getInstance().logEvent("editor_crop_coordinate");
                } else {
                    // Coming back from the filter tab, the icon is picked to match the current
                    // trimAll, the same pairing the toggle above leaves.
                    if (trimAll) {
                        mCropView.setImageResource(R.drawable.icon_adsorb);
                    } else {
                        mCropView.setImageResource(R.drawable.icon_trim_all);
                    }
                    switchTab("crop");
                    // The loading dialog is hidden by renderCroppedBitmap on success or error. The
                    // crop view calls below run at once and do not wait for the render.
                    showLoading();
                    renderCroppedBitmap();
                    NineCropperFragment cropFragment = (NineCropperFragment) findFragment("crop");
                    cropFragment.mCropView.setCanDrawPL(true);
                    cropFragment.mCropView.setFullImgCrop();
                }
                Logger.debug(tag, "isTrimAll:" + trimAll);
                break;
            }
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * renderBitmap runs on the IO scheduler and the result is delivered on the main thread. On
     * success the crop tab gets the filtered bitmap; on error only the dialog is hidden.
     */
    private void renderCroppedBitmap() {
        edited = true;
        Logger.debug(tag, "cropSetFilter");
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                renderBitmap(emitter);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        hideLoading();
                        final Fragment cropFragment = findFragment("crop");
                        if (cropFragment != null) {
                            ((NineCropperFragment) cropFragment).setFilteredBitmap(bitmap);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    /**
     * Takes the crop tab's current bitmap and, if a filter tab exists, runs its applyFilter over
     * it. It emits one value, or an error when there is no bitmap, and never completes.
     */
    private void renderBitmap(ObservableEmitter<Bitmap> emitter) {
        long start = System.currentTimeMillis();
        final Fragment filterFragment = findFragment("filter");
        final Fragment cropFragment = findFragment("crop");
        Bitmap bitmap = null;
        if (cropFragment != null) {
            bitmap = ((NineCropperFragment) cropFragment).getCurrentBitmap();
        }
        if (filterFragment != null && bitmap != null) {
            bitmap = ((NineFilterFragment) filterFragment).applyFilter(bitmap);
        }
        Logger.debug(tag, "getRenderedBitmap time: " + (System.currentTimeMillis() - start));
        if (bitmap == null) {
            emitter.onError(new Throwable());
        }
        else {
            emitter.onNext(bitmap);
        }
    }

    private Fragment findFragment(String tag) {
        return  getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The menu is rebuilt on every prepare, so it always holds exactly one Save item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(Menu.FIRST, R.id.menu_edit_ok, 1, getString(R.string.save))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_edit_ok) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks what to save. With no crop tab, the filter tab's bitmap is saved. A visible crop tab
     * gives its cropped bitmap, turned by rotation when that is non-zero. A hidden crop tab defers
     * to the filter tab. When no bitmap comes back, it only logs and the activity stays open.
     */
    private void onSave() {
        Bitmap bitmap ;
        Fragment cropFragment = findFragment("crop");
        if (cropFragment == null) {
            Fragment filterFragment = findFragment("filter");
            if (filterFragment != null) {
                bitmap = ((NineFilterFragment) filterFragment).getFilteredBitmap();
                if (bitmap != null) {
                    saveBitmap(bitmap);
                } else {
                    Logger.debug(tag, "bitmap is null ");
                }
            }
        } else {
            NineCropperFragment cf = (NineCropperFragment) cropFragment;
            fromOrigin = cf.isCropReady();
            if (!cropFragment.isHidden()) {
                bitmap = cf.getCroppedBitmap();
                if (bitmap != null) {
                    if (rotation != 0) {
                        Logger.debug(tag, "rotate:" + rotation);
                        bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                    saveBitmap(bitmap);
                } else {
                    Logger.debug(tag, "bitmap is null ");
                }
            } else {
                Fragment filterFragment = findFragment("filter");
                if (filterFragment != null) {
                    bitmap = ((NineFilterFragment) filterFragment).getFilteredBitmap();
                    if (bitmap != null) {
                        saveBitmap(bitmap);
                    } else {
                        Logger.debug(tag, "bitmap is null ");
                    }
                }
            }
        }
    }

    /**
     * The file name uses the current time in milliseconds, e.g. Doc_1700000000000.jpg in the temp
     * directory. Its absolute path is returned under the extra temp_path with RESULT_OK before
     * finishing.
     */
    private void saveBitmap(Bitmap bitmap) {
        Logger.debug(tag, "save temp");
        if (bitmap == null) {
            Logger.debug(tag, "save failed");
            return;
        }
        reportEditEvent();
        String fileName = "Doc_" + System.currentTimeMillis() + ".jpg";
        File outfile = new File(FileUtils.getTempDir(), fileName);
        FileUtils.saveBitmap(outfile, bitmap);

        Intent intent = new Intent();
        Logger.debug(tag, "temp_path:" + outfile.getAbsolutePath());
        intent.putExtra("temp_path", outfile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Logs one value of the form crop mode, underscore, lower-cased filter name. For example,
     * fromOrigin true with a filter named Gray gives 1_gray, and no filter tab gives 0_original or
     * 1_original.
     */
    private void reportEditEvent() {
        int cropMode = fromOrigin ? 1 : 0;
        String filterName = "original";
        Fragment filterFragment = findFragment("filter");
        if (filterFragment != null) {
            FilterItem filterItem = ((NineFilterFragment) filterFragment).getCurrentFilter();
            if (filterItem != null) {
                filterName = filterItem.name.toLowerCase();
            }
        }
        Analytics.getInstance().logEvent("editor_edit_sure",
                new AnalyticsParam("editor_edit_sure",
                        (cropMode + "_" + filterName)));
    }

    public void setListener(EditContract.Presenter listener) {
        this.listener = listener;
    }

    /**
     * Notices the activity sends to tab fragments found under tabNames: a chosen filter, a changed
     * rotation, and the original image path on reset.
     */
    public interface EditorCallback {
        void onFilterChanged(FilterItem filterItem);
        void onPreviewChanged(NinePreviewWrapper wrapper);
        void onImagePathChanged(String path);
    }
    /**
     * Reports unsaved work when edited is set, when the crop tab says isCropReady, or when the
     * filter tab holds a filter whose type is other than 1.
     */
    private boolean hasUnsavedChanges() {
        if (edited) return true;
        Fragment crop = getSupportFragmentManager().findFragmentByTag("crop");
        if (crop != null
                && ((NineCropperFragment) crop).isCropReady()) {
            return true;
        }
        Fragment filter = getSupportFragmentManager().findFragmentByTag("filter");
        if (filter != null) {
            FilterItem current = ((NineFilterFragment) filter).getCurrentFilter();
            if (current != null && current.type != 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hardware back key follows the same rule as the title back button and always consumes the
     * event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                showQuitDialog();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
