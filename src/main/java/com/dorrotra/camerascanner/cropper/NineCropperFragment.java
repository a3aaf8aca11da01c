/*
 * Drives the crop screen. It reads the doc from its arguments (or, when opened from the editor,
 * the doc inside a preview wrapper), asks CropPresenter to load the picture, and shows it in a
 * CropImageView. The corners are either detected automatically or set to the whole image. The user
 * can rotate in quarter turns and toggle between the chosen corners and the full image.
 * saveCropped sends the crop to the presenter and opens the doc screen on success. cropDoc runs an
 * animated crop in startSmartCrop: frames stream from a worker thread to the main thread, the
 * presenter writes the last one, and single mode then opens the filter screen. The cropping flag,
 * smallBitmap, cropPoints and animationFrame are shared by the worker and the main-thread
 * consumer.
 */
package com.dorrotra.camerascanner.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.filter.FilterItem;
import com.dorrotra.camerascanner.smartcrop.SmartCropHelper;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.RotationAnimator;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.dorrotra.camerascanner.preview.NinePreviewWrapper;
import com.dorrotra.camerascanner.system.AppIntent;
import com.dorrotra.camerascanner.ui.NineEditActivity;
import com.dorrotra.camerascanner.ui.NineFilterActivity;
import com.dorrotra.camerascanner.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class NineCropperFragment extends BaseFragment implements View.OnClickListener, CropContract.View, NineEditActivity.EditorCallback {

    /**
     * The bitmap the crop view works on. It is set by each load, by setFilteredBitmap, by the last
     * frame of an animated crop and by applyScaledBitmap.
     */
    Bitmap currentBitmap;
    /**
     * True while an animated crop runs. It is set in startSmartCrop and cleared by the final
     * frame, by the error handler and by onDetach. The worker loop reads it to stop early.
     */
    public boolean cropping = false;

    /**
     * When true, the next onImageLoaded skips auto corner detection and shows the whole image.
     * onImagePathChanged sets it, and that onImageLoaded clears it.
     */
    boolean imageLoaded = false;
    /**
     * Set from each loaded bitmap: true when the image is wider than it is tall, so square images
     * count as portrait. It chooses the scale used for sideways rotations.
     */
    boolean isLandscape = false;
    boolean trimEnabled = false;
    boolean isFromEdit;

    /**
     * A quarter-turn angle, kept to 0, 90, 180 or 270 by rotateImage and onImagePathChanged.
     */
    int rotateAngle = 0;

    /**
     * A copy of currentBitmap taken before an animated crop. applyScaledBitmap puts it back
     * together with cropPoints.
     */
    Bitmap smallBitmap;

    /**
     * The corners in effect when the last animated crop started; they are restored with
     * smallBitmap.
     */
    Point[] cropPoints;

    private OnRotateListener rotateListener;
    @BindView(R.id.crop_iv)
    public CropImageView mCropView;
    @BindView(R.id.enlarge_size)
    ImageView mCropTrim;
    @BindView(R.id.rotate_img)
    View mCropRotate;
    private Doc doc;
    private NinePreviewWrapper previewWrapper;
    /**
     * The corners saved the first time trim is turned on. Nothing in this class clears them, so
     * each later toggle off restores those first corners.
     */
    private Point[] originalCropPoints;
    private CropContract.Presenter presenter;
    private boolean fromMain;
    private ProgressDialog progressDialog;
    private SmartCropHelper smartCropHelper;
    private CropHandler handler;
    private int animationFrame;
    private boolean singleMode;
    private int animationFrameRate;

    /**
     * animationFrame counts from 1 up to animationFrameRate (12) as the consumer in startSmartCrop
     * receives the frames; it treats the frame where the two are equal as the final frame.
     */
    public NineCropperFragment() {
        super();
        this.handler = new CropHandler(this);
        this.animationFrame = 1;
        this.animationFrameRate = 12;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cropper, container, false);
        ButterKnife.bind(this, root);

        // Without arguments, doc stays null and the check below closes the host.
        Bundle args = getArguments();
        if (args != null) {
            doc = args.getParcelable("doc");
            fromMain = args.getBoolean("from_main", false);
            isFromEdit = args.getBoolean("ORIGIN_FROM", false);
            // In the editor flow, the doc comes from the preview wrapper and replaces any doc
            // argument.
            if (isFromEdit) {
                previewWrapper = args.getParcelable("preview_wrapper");
                if (previewWrapper == null) {
                    Logger.warn(tag, "init: wrapper is null, finish");
                    closeActivity();
                    return root;
                }
                doc = previewWrapper.doc;
            }
            singleMode = args.getBoolean("single_mode", false);
        }

        // Returning early here leaves presenter null, which onViewCreated checks before loading.
        if (doc == null) {
            Logger.warn(tag, "init: doc is null, finish");
            closeActivity();
            return root;
        }

        // A presenter set earlier through setPresenter is kept. Otherwise CropPresenter's
        // constructor also stores itself here through setPresenter.
        if (presenter == null) {
            presenter = new CropPresenter(this);
        }

        progressDialog = new ProgressDialog(getContext());
        smartCropHelper = new SmartCropHelper(getContext());

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadDocImage needs the presenter created in onCreateView; without it the host is closing.
        if (presenter == null) return;
        setupViews(view);
        loadDocImage();
        if (isFromEdit) {
            view.findViewById(R.id.crop_edit_layout)
                    .setBackgroundColor(getResources().getColor(R.color.activity_bg_color));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts the rotation back to 0 in both the view and rotateAngle, so the next rotateImage starts
     * again from 90. imageLoaded makes the next onImageLoaded show the image without running
     * auto detection. The EXIF orientation is only logged here.
     */
    @Override
    public void onImagePathChanged(String path) {
        int degree = mCropView.getRotateAngle();
        RotationAnimator.animateRotation(mCropView, degree, 0);
        mCropView.setRotateAngle(0);
        rotateAngle = 0;
        imageLoaded = true;
        int exifOrientation = BitmapUtils.getExifOrientation(path);
        Logger.debug(tag, "exifOrientation:" + exifOrientation);
        presenter.loadImage(path);
    }

    private void loadDocImage() {
        String path = FileUtils.getImagePath(doc);
        // An empty path means there is no file to show, so the host is closed after a toast.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(getActivity(), R.string.file_not_exist);
            closeActivity();
            return;
        }

        presenter.loadImage(path);
    }

    @Override
    public void onPreviewChanged(NinePreviewWrapper previewWrapper) {

    }

    private void setupViews(View view) {
        mCropTrim.setOnClickListener(this);
        mCropRotate.setOnClickListener(this);

        // The trim toggle is hidden in the editor flow, so onClick's trim branch cannot be reached
        // there.
        if (isFromEdit) {
            view.findViewById(R.id.trim_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCropDone(Doc doc) {
        Logger.debug(tag, "onCropDone");
        // A null doc comes from a failed JPEG write in CropPresenter.cropImage.
        if (doc == null) {
            ToastUtils.show(getActivity(), R.string.crop_failed);
            return;
        }

        // Single mode moves on to the filter screen. The editor flow only logs, and other flows do
        // nothing here.
        if (singleMode) {
            openFilter(doc);
        } else if (isFromEdit) {
            Logger.debug(tag, "isFromEdit:true");
        }
    }

    /**
     * A null doc means the crop could not be written. Database errors are only logged, so the doc
     * screen still opens and the host still closes with RESULT_OK.
     */
    @Override
    public void onSaveDone(Doc doc) {
        Logger.debug(tag, "saveDoc");
        if (doc == null) {
            ToastUtils.show(getActivity(), R.string.crop_failed);
            return;
        }
        try {
            MainApplication.getInstance().getDaoSession().getDocDao().save(doc);
        } catch (Exception e) {
            Logger.debug(tag, e.toString());
        }

        // The doc screen is started before this host closes, carrying the saved doc and a
        // show_rating flag.
        AppIntent intent = new AppIntent(getHostActivity(), NineDocChildrenActivity.class);
        intent.putExtra("doc", doc);
        intent.putExtra("show_rating", true);
        startActivity(intent);
        setResultCode(Activity.RESULT_OK);
        closeActivity();
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // A failed load is only logged; the crop view keeps whatever it showed before.
        if (bitmap == null) {
            Logger.debug(tag, "bitmap is null,zoom failed");
            return;
        }

        Logger.debug(tag, "originBitmap height：" + bitmap.getHeight() + "\n width:" + bitmap.getWidth());

        isLandscape = bitmap.getHeight() < bitmap.getWidth();

        currentBitmap = bitmap;

        // Auto detection runs only on a fresh load (imageLoaded false), for a doc with no saved
        // cropInfo, and while the open_smart_crop preference (true by default) is on.
        if (!imageLoaded && TextUtils.isEmpty(doc.cropInfo)
                && Prefs.getInstance().getBoolean("open_smart_crop", true)) {
            Logger.debug(tag, "smart crop");
            // The dialog is shown only when there is a host activity, but onResult dismisses it
            // either way.
            if (getHostActivity() != null) {
                progressDialog.show(1);
            }
            smartCropHelper.detect(bitmap, new SmartCropHelper.ResultListener() {
                @Override
                public void onResult(float[] points) {
                    progressDialog.dismiss();
                    // The detected corners are applied together with the bitmap, so the view opens
                    // on them.
                    mCropView.setImageToCrop(bitmap, points);
                }
            });
        } else {
            mCropView.setImageBitmap(bitmap);
            // Without detection, the corners cover the whole image.
            mCropView.setFullImgCrop();
            // Clearing the flag means the next load runs detection again.
            if (imageLoaded) {
                imageLoaded = !imageLoaded;
            }
        }
    }

    private void openFilter(Doc doc) {
        Analytics.getInstance().logEvent("cemera_single_filter");
        AppIntent intent = new AppIntent(getActivity(), NineFilterActivity.class);
        intent.putExtra("single_mode", true);
        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        // Request code 100 is what onActivityResult matches to handle the filter screen's result.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result from the filter screen in single mode closes this screen. Any other
        // result leaves the user here, with the uncropped picture and its corners back.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (singleMode) {
                setResultCode(Activity.RESULT_OK);
                closeActivity();
            }
        } else if (requestCode == 100) {
            applyScaledBitmap();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enlarge_size:
                Analytics.getInstance().logEvent("cemera_single_cropcoordinate");
                // Each tap flips trimEnabled. When on, the view shows the adsorb icon and
                // full-image corners; when off, the trim-all icon and the saved corners.
                trimEnabled = !trimEnabled;
                if (trimEnabled) {
                    mCropTrim.setImageResource(R.drawable.icon_adsorb);
                } else {
                    mCropTrim.setImageResource(R.drawable.icon_trim_all);
                }
                setTrimEnabled(trimEnabled);
                break;
            case R.id.rotate_img:
                Logger.debug(tag, "crop cancel");
                rotateImage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFilterChanged(FilterItem filterItem) {
        // previewWrapper is set only in the editor flow, so outside it the filter is dropped.
        if (previewWrapper != null) {
            previewWrapper.filter = filterItem;
        }
    }

    public void setFilteredBitmap(Bitmap bitmap) {
        Logger.debug(tag, "filterImg: ");
        // A null bitmap leaves the view unchanged; otherwise the corners reset to the whole
        // filtered image.
        if (bitmap != null) {
            currentBitmap = bitmap;
            mCropView.setImageBitmap(bitmap);
            mCropView.setFullImgCrop();
        }
    }

    public void setRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setTrimEnabled(boolean enabled) {
        if (enabled) {
            // The corners are saved only once, before the first switch to the full image, so they
            // are the corners the view had then rather than full-image ones.
            if (originalCropPoints == null) {
                Point[] crops = mCropView.getCropPoints();
                if (crops != null) {
                    // Each Point is copied into a new object, so later moves in the view do not
                    // change the saved corners.
                    originalCropPoints = new Point[4];
                    for (int i = 0; i < crops.length; i++) {
                        originalCropPoints[i] = new Point(crops[i].x, crops[i].y);
                    }

                }
            }
            mCropView.setFullImgCrop();
        } else {
            // If no corners were saved, for example because the view returned none, turning trim
            // off keeps the full-image corners.
            if (originalCropPoints != null) {
                mCropView.setImgCropPoints(originalCropPoints);
            }
        }
    }

    public void saveCropped() {
        // Rotation 0 means only the view's own angle turns the saved image. The result comes back
        // through onSaveDone.
        presenter.saveImage(mCropView, doc, 0);
    }

    public void rotateImage() {
        // The angle steps 0, 90, 180, 270 and back to 0. For example, 270 gives (270 + 90) % 360 =
        // 0.
        rotateAngle = (rotateAngle + 90) % 360;
        mCropView.setRotateAngle(rotateAngle);
        if (rotateListener != null) {
            // The listener hears the new angle after the view already has it.
            rotateListener.onRotated(rotateAngle);
        }
        Logger.debug(tag, "rotate:" + rotateAngle + "度");

        updateRotationScale();

        if (isFromEdit) {
            Analytics.getInstance().logEvent("editor_crop_rotate");
        } else {
            Analytics.getInstance().logEvent("cemera_single_croprotate");
        }
    }

    public void updateRotationScale() {
        // The animation starts from the previous quarter turn. After 270 the new angle is 0, so
        // the start is -90, which points the same way as 270.
        RotationAnimator.animateRotation(mCropView, rotateAngle - 90, rotateAngle);
        // At 90 or 270 the image is scaled 1.2 if landscape and 0.8 if portrait; at 0 or 180 the
        // scale returns to 1.
        if (rotateAngle % 180 != 0) {
            if (isLandscape) {
                mCropView.setScaleX(1.2f);
                mCropView.setScaleY(1.2f);
            } else {
                mCropView.setScaleX(0.8f);
                mCropView.setScaleY(0.8f);
            }
        } else {
            mCropView.setScaleX(1);
            mCropView.setScaleY(1);
        }
    }

    @Override
    public void setPresenter(CropContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void cropDoc(Doc doc) {
        // Rotation 0 means only the view's angle counts. The presenter runs the animated crop
        // through onSmartCropRequest and reports through onCropDone.
        presenter.cropImage(mCropView, this.doc, 0);
    }

    public void applyScaledBitmap() {
        // smallBitmap stays null until an animated crop gets past its corner check. Until then,
        // only drawing is turned back on.
        if (smallBitmap != null) {
            currentBitmap = smallBitmap;
            mCropView.setImageBitmap(smallBitmap);
            mCropView.setImgCropPoints(cropPoints);
        }
        // This undoes the setCanDrawPL(false) made by CropPresenter.cropImage before the crop
        // began.
        mCropView.setCanDrawPL(true);
    }

    /**
     * While a crop is running, new requests are dropped: a second run would share its bitmap,
     * corners and frame count.
     */
    public void onSmartCropRequest(final SmartCropper.CropCallback callback) {
        if (cropping) {
            return;
        } else {
            startSmartCrop(callback);
        }
    }

    public void startSmartCrop(final SmartCropper.CropCallback callback) {
        // The flag is set before any work, so onSmartCropRequest drops overlapping requests from
        // here on.
        this.cropping = true;
        progressDialog.show(-1);
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws InterruptedException {
                // The corners are read on the worker thread, after this method has returned.
                Point[] endPoints = mCropView.getCropPoints();
                // With no corners, the current bitmap is sent as the final frame, so the consumer
                // takes its complete branch. With no bitmap yet either, the doc is sent (a stream
                // takes no null), and the consumer takes it as a null frame.
                if (endPoints == null) {
                    animationFrame = animationFrameRate;
                    e.onNext(currentBitmap != null ? currentBitmap : doc);
                    return;
                }

                try {
                    // This is the copy kept for applyScaledBitmap. If memory runs out, a half-size
                    // copy is made instead; for example, 2000x1500 becomes 1000x750.
                    smallBitmap = Bitmap.createBitmap(currentBitmap);
                } catch (OutOfMemoryError oom) {
                    Logger.error(tag, oom);
                    smallBitmap = Bitmap.createScaledBitmap(currentBitmap, currentBitmap.getWidth() / 2,
                            currentBitmap.getHeight() / 2, true);
                }

                // The checks below read points 0 to 3 as top-left, top-right, bottom-right and
                // bottom-left.
                Point[] startPoints = cropPoints = endPoints;
                List<Point> tempPoints = new ArrayList<Point>();
                Point topLeft = new Point();
                Point topRight = new Point();
                Point bottomRight = new Point();
                Point bottomLeft = new Point();
                int srcWidth = currentBitmap.getWidth();
                int srcHeight = currentBitmap.getHeight();

                // The near-edge margin is a tenth of each side, for example 100 by 80 for a
                // 1000x800 image.
                int widthPadding = srcWidth / 10;
                int heightPadding = srcHeight / 10;

                // When every corner lies within that margin of its image corner, such as top-left
                // at (50, 40) in a 1000x800 image, the crop is done at once with no animation.
                if (startPoints[0].x < widthPadding && startPoints[0].y < heightPadding
                        && srcWidth - startPoints[1].x < widthPadding && startPoints[1].y < heightPadding
                        && srcWidth - startPoints[2].x < widthPadding && srcHeight - startPoints[2].y < heightPadding
                        && startPoints[3].x < widthPadding && srcHeight - startPoints[3].y < heightPadding) {
                    // Setting the counter to 12 makes the consumer treat this single frame as the
                    // final one.
                    animationFrame = animationFrameRate;
                    Bitmap result = SmartCropper.crop(currentBitmap, endPoints);
                    Logger.debug(tag, "裁剪后的bitmap：" + result.getWidth() + "x" + result.getHeight());
                    e.onNext(result);
                } else {
                    // The counter is reset so the consumer counts the 12 frames from 1 again.
                    animationFrame = 1;
                    // Integer division comes before the multiply. For x = 500: 500/12 = 41, so
                    // frame i gives 41*i; frame 12 is cut at the chosen corners themselves.
                    for (int i = 1; i <= animationFrameRate; i++) {
                        Logger.debug(tag, "i=" + i + "   cropAnimationFrameRate=" + animationFrameRate);
                        // onDetach clears cropping, which ends the loop without a final frame.
                        if (!cropping) {
                            return;
                        }
                        topLeft.x = startPoints[0].x / animationFrameRate * i;
                        topLeft.y = startPoints[0].y / animationFrameRate * i;
                        // The right and bottom edges move in from the image edge. For example,
                        // width 1000 and x 900 give (1000 - 900) / 12 = 8, so frame i puts x at
                        // 1000 - 8*i.
                        topRight.x = srcWidth - (srcWidth - startPoints[1].x) / animationFrameRate * i;
                        topRight.y = startPoints[1].y / animationFrameRate * i;
                        bottomRight.x = srcWidth - (srcWidth - startPoints[2].x) / animationFrameRate * i;
                        bottomRight.y = srcHeight - (srcHeight - startPoints[2].y) / animationFrameRate * i;
                        bottomLeft.x = startPoints[3].x / animationFrameRate * i;
                        bottomLeft.y = srcHeight - (srcHeight - startPoints[3].y) / animationFrameRate * i;
                        // The same four Point objects are reused every frame. That works because
                        // each crop finishes before the next frame moves them.
                        tempPoints.clear();
                        tempPoints.add(topLeft);
                        tempPoints.add(topRight);
                        tempPoints.add(bottomRight);
                        tempPoints.add(bottomLeft);

                        Bitmap result;
                        if (i != animationFrameRate) {
                            result = SmartCropper.crop(currentBitmap, tempPoints.toArray(new Point[4]));
                            e.onNext(result);
                            // The 10 ms pause paces the frames. An InterruptedException from it
                            // goes to the error handler.
                            Thread.sleep(10);
                        } else {
                            // The last frame uses the chosen corners themselves, so rounding in
                            // the loop does not change the final crop.
                            result = SmartCropper.crop(currentBitmap, endPoints);
                            e.onNext(result);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object frame) {
                // A non-bitmap item, the doc sent when there were no corners and no bitmap,
                // becomes null here.
                handleResult(frame instanceof Bitmap ? (Bitmap) frame : null);
            }

            public void handleResult(Bitmap bitmap) {
                if (bitmap == null) {
                    // With no bitmap at all, the picture is decoded again on the main thread and
                    // rotated by EXIF, as in CropPresenter.decodeBitmap. If decoding fails,
                    // currentBitmap stays null.
                    if (currentBitmap == null) {
                        String originPath = FileUtils.getImagePath(doc);
                        Bitmap origin = BitmapUtils.decodeBitmap(originPath, 1080);
                        if (origin != null) {
                            Logger.debug(tag, "originBitmap height：" + origin.getHeight() + "\n width:" + origin.getWidth());

                            int rotate = BitmapUtils.getExifOrientation(originPath);
                            Bitmap outBitmap = null;
                            if (rotate != 0) {
                                outBitmap = BitmapUtils.rotateBitmap(origin, rotate);
                            }
                            if (outBitmap != null) {
                                origin.recycle();
                            }

                            currentBitmap = outBitmap != null ? outBitmap : origin;
                        }
                    }

                    progressDialog.dismiss();
                    // If cropping was cleared meanwhile, for example by onDetach, no callback is
                    // made.
                    if (!cropping) {
                        return;
                    }
                    callback.onCropped(currentBitmap, true);
                    cropping = false;
                } else if (animationFrameRate == animationFrame++) {
                    progressDialog.dismiss();
                    if (!cropping) {
                        return;
                    }

                    try {
                        // currentBitmap becomes a copy of the final crop (half size if memory runs
                        // out), while the callback gets the crop itself.
                        currentBitmap = Bitmap.createBitmap(bitmap);
                    } catch (OutOfMemoryError oom) {
                        Logger.error(tag, oom);
                        currentBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
                                bitmap.getHeight() / 2, true);
                    }
                    callback.onCropped(bitmap, true);
                    // The flag is cleared only after the callback, so requests made from inside
                    // the callback are still dropped.
                    cropping = false;
                } else {
                    if (!cropping) {
                        return;
                    }
                    // Partial frames only go to the callback; cropping stays set.
                    callback.onCropped(bitmap, false);
                }
            }
        }, error -> {
            // A failed crop ends unanswered.
            Logger.error(tag, error);
            progressDialog.dismiss();
            cropping = false;
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag stops a running crop loop and makes the consumer drop later frames
        // without calling back.
        this.cropping = false;
    }

    public Bitmap getCroppedBitmap() {
        return mCropView.crop();
    }

    public boolean isCropReady() {
        return mCropView.isPartialCrop();
    }

    /**
     * Told the new angle on each rotateImage call.
     */
    public interface OnRotateListener {
        void onRotated(int degree);
    }

    /**
     * The handler holds the fragment through a weak reference, so a queued message does not keep
     * it alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class CropHandler extends Handler {

        private WeakReference<NineCropperFragment> fragmentRef;

        private CropHandler(NineCropperFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NineCropperFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
}
