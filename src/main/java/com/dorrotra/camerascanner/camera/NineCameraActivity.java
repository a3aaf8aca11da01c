/*
 * Drives a document camera screen with four capture modes (single, batch, OCR and QR), where the
 * mode field set by the tab clicks decides what happens to each shot. The shutter asks the camera
 * fragment for a picture, pictureCallback passes the bytes with a mode tag to the presenter, and
 * onSaved, given a file path, starts OCR, opens the cropper, sends the page to smart vision or
 * adds it to the batch list. Batch pages collect newest first in docs until saveDocs writes them
 * to the database or the save dialog deletes their files. QR mode swaps in a CaptureFragment whose
 * decode callback stores a ResultRecord and opens the scan result screen. Child screens report
 * back by request codes 100 to 102, and an OK result finishes this activity, where finish may show
 * an ad first unless a crop just completed.
 */
package com.dorrotra.camerascanner.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.OCR.OcrHelper;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.base.BaseActivity;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.cropper.NineCropperActivity;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.image.ImageLoadListener;
import com.dorrotra.camerascanner.image.ImageLoader;
import com.dorrotra.camerascanner.image.ImageOptions;
import com.dorrotra.camerascanner.vision.SmartVisionApi;
import com.dorrotra.camerascanner.util.DateUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.preview.NinePreviewOptions;
import com.dorrotra.camerascanner.qrcode.result.NineScanResultActivity;
import com.dorrotra.camerascanner.qrcode.result.model.ResultRecord;
import com.dorrotra.camerascanner.smart.NineSmartActivity;
import com.dorrotra.camerascanner.smart.SmartHolder;
import com.dorrotra.camerascanner.ui.NinePreviewActivity;
import com.dorrotra.camerascanner.view.LoadingDialog;
import com.dorrotra.camerascanner.view.MainDialog;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.android.clipboard.ClipboardInterface;
import com.google.zxing.client.android.DecodeCallback;
import com.google.zxing.client.android.CaptureFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ScanResult;
import com.renrazo.ads.listener.AdListener;
import com.renrazo.ads.manager.TpoProxy;
import com.renrazo.ads.model.AdError;
import com.dorrotra.camerascanner.util.ToastUtils;

import java.util.ArrayList;

public class NineCameraActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, PictureApi.PictureProvider {

    /**
     * Loading dialog of the OCR run in progress. dismissOcrDialog dismisses it and sets it back to
     * null, and each startOcr call replaces it with a fresh one.
     */
    LoadingDialog dialog;
    private final String logTag = getClass().getSimpleName();
    /**
     * Holds whichever fragment showCameraFragment or showQrcodeFragment last put into
     * camera_layout. Camera work casts it to CameraControl, and torch calls first check for
     * CaptureFragment, so its type follows the current mode.
     */
    private Fragment cameraFragment;

    @BindView(R.id.take_picture) ImageView mTakePicView;
    @BindView(R.id.taken_pic) AppCompatImageView mTakenView;
    @BindView(R.id.pic_number_view) TextView mNumberView;
    @BindView(R.id.camera_save_doc) View mSaveView;
    @BindView(R.id.ocr_view) TextView mOCRView;
    @BindView(R.id.single_view) TextView mSingleView;
    @BindView(R.id.batch_view) TextView mBatchView;
    @BindView(R.id.qrcode_view) TextView mQrcodeView;
    @BindView(R.id.close_iv) ImageView mCloseView;
    @BindView(R.id.light_setting) ImageView mLightView;

    private OcrHelper ocrManager;
    /**
     * Read from the orgin_from_main extra, false when absent. When true, no doc is read from the
     * intent, and saving or going back may open NineDocChildrenActivity for the resulting doc.
     */
    private boolean fromMain = false;
    /**
     * The document that new pages belong to. It is read from the doc extra only when fromMain is
     * false, and is otherwise set only by saveDocs to the first saved page.
     */
    private Doc doc;
    /**
     * Set when the cropper returns RESULT_OK so that the next finish() skips the ad; finish()
     * clears it again on its way out.
     */
    private boolean cropDone;

    /**
     * Holds one of the four tab view ids (ocr_view, single_view, batch_view, qrcode_view).
     * onClick, onSaved, updateTakeButtons and the picture tag all compare against these ids. The
     * screen starts in single mode.
     */
    private int mode = R.id.single_view;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        readIntentExtras();
        // Views are bound here, so bindClickListeners, showCameraFragment (which sets the light
        // icon) and initModeTabs must stay after this call, or they would touch null fields.
        ButterKnife.bind(this);
        // The PictureSaver is built with this activity and not kept here. presenter stays null
        // until setPresenter is called, and while it is null a taken picture is only shown and
        // logged.
        new PictureSaver(this);
        bindClickListeners();
        showCameraFragment();

        initModeTabs();
        Analytics.getInstance().logEvent("cemera_page_show");

    }

    /**
     * Puts the tabs into the single-mode state that matches the initial mode value: the selected
     * tab is disabled and the others enabled, the same pattern onClick uses when a tab is chosen.
     */
    private void initModeTabs() {
        mode = R.id.single_view;
        mOCRView.setEnabled(true);
        mBatchView.setEnabled(true);
        mSingleView.setEnabled(false);
        mQrcodeView.setEnabled(true);
    }

    /**
     * Ensures camera_layout holds a NineCameraFragment, and gives the fragment pictureCallback on
     * every call, even when the existing fragment is kept. When switching from QR, the torch is
     * turned off before the CaptureFragment is replaced.
     */
    private void showCameraFragment() {
        cameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        if (cameraFragment == null || !(cameraFragment instanceof NineCameraFragment)) {
            if (cameraFragment != null && cameraFragment instanceof CaptureFragment) {
                ((CaptureFragment)cameraFragment).setTorch(false);
            }
            cameraFragment = new NineCameraFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_layout, cameraFragment).commit();
            // A new camera fragment starts with flash 0, so the icon is reset to off to keep the
            // icon and the flash in agreement.
            mLightView.setTag(R.drawable.abc_ic_light_close);
            mLightView.setImageResource(R.drawable.abc_ic_light_close);
            ((CameraControl)cameraFragment).setFlash(0);
        }
        ((CameraControl)cameraFragment).setPictureCallback(pictureCallback);
    }

    private void showQrcodeFragment() {
        cameraFragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        // Replaces the fragment only when it is not a CaptureFragment. Leaving the camera fragment
        // first sets its flash to 0.
        if (cameraFragment == null || !(cameraFragment instanceof CaptureFragment)) {
            if (cameraFragment != null && cameraFragment instanceof CameraControl) {
                ((CameraControl)cameraFragment).setFlash(0);
            }
            // The new capture fragment shows the align_the_qr_code prompt. Its decode callback is
            // attached only here, so a CaptureFragment kept by the check above keeps the callback
            // it already has.
            cameraFragment = CaptureFragment.newInstance(getString(R.string.align_the_qr_code));
            ((CaptureFragment)cameraFragment).setDecodeCallback(new DecodeCallback() {
                // Runs for each decoded code. The torch and light icon are reset first, then the
                // result is stored, opened, copied and logged.
                @Override public void handleDecode(ScanResult rawResult, Bitmap barcode, float scaleFactor) {
                    mLightView.setTag(R.drawable.abc_ic_light_close);
                    mLightView.setImageResource(R.drawable.abc_ic_light_close);
                    if (cameraFragment != null && cameraFragment instanceof CaptureFragment) {
                        ((CaptureFragment)cameraFragment).setTorch(false);
                    }
                    ResultRecord record = new ResultRecord();
                    // The stored text is the type name that logScanResult matches on. A result
                    // with a one-dimensional barcode format is stored as OneD, which logs as 6.
                    record.setText(ResultParser.parseResult(rawResult.getResult()).getType().name());
                    if (java.util.EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED).contains(rawResult.getBarcodeFormat())) {
                        record.setText("OneD");
                    }
                    // The row keeps the decoded text as remark, the image path in the format field
                    // and the scan timestamp as time.
                    record.setRemark(rawResult.getText());
                    record.setFormat(rawResult.getImagePath());
                    record.setTime(rawResult.getTimestamp());
                    // insert returns the new row id, which is passed to NineScanResultActivity
                    // together with the source.
                    long recordId = MainApplication.getInstance()
                            .getDaoSession()
                            .getScanResultDao()
                            .insert(record);
                    // The same isFromPhoto() flag chooses the result source here and is passed as
                    // fromPhoto to logScanResult.
                    int source = rawResult.isFromPhoto() ? NineScanResultActivity.Companion.getSourceQr()
                            : NineScanResultActivity.Companion.getSourceText();

                    NineScanResultActivity.Companion.start(NineCameraActivity.this,  recordId, source);
                    // The decoded text is also put on the clipboard, with a toast confirming the
                    // copy.
                    ClipboardInterface.setText(rawResult.getText(), NineCameraActivity.this);
                    ToastUtils.show(NineCameraActivity.this, getString(R.string.toast_copy_successful));
                    logScanResult(rawResult.isFromPhoto(), record.getText());

                }

                @Override public void handleDecodeFailed() {

                }
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_layout, cameraFragment).commit();
            // After the swap the icon shows off, matching a capture fragment whose torch has not
            // been switched on here.
            mLightView.setTag(R.drawable.abc_ic_light_close);
            mLightView.setImageResource(R.drawable.abc_ic_light_close);
        }
    }

    private void readIntentExtras() {
        fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if (!fromMain) {
            doc = getIntent().getParcelableExtra("doc");
        }
    }

    private void bindClickListeners() {
        mTakePicView.setOnClickListener(this);
        mTakenView.setOnClickListener(this);
        mOCRView.setOnClickListener(this);
        mSingleView.setOnClickListener(this);
        mBatchView.setOnClickListener(this);
        mQrcodeView.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
        mLightView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
    }

    /**
     * Runs recognition on a saved photo while a loading dialog is shown. The OcrHelper is created
     * once per activity and reused.
     */
    private void startOcr(String path) {
        if (ocrManager == null) {
            ocrManager = new OcrHelper(this, OcrHelper.SOURCE_CAMERA);
        }
        // The listener is set again on every call, and it closes the dialog through
        // dismissOcrDialog.
        ocrManager.setListener(() -> dismissOcrDialog());

        dialog = new LoadingDialog(this);
        // Any dismissal, whether from dismissOcrDialog or otherwise, cancels outstanding OCR
        // requests and hides the fragment's loading view.
        dialog.setOnDismissListener(dialog1 -> onOcrDialogDismissed(dialog1));
        dialog.show();
        if (cameraFragment instanceof CameraControl) {
            ((CameraControl)cameraFragment).showLoading();
        }
        ocrManager.recognize(path);
    }

    /**
     * Hides the fragment loading and closes the dialog. Dismissing also triggers the dismiss
     * listener set in startOcr, so cancelRequests runs after a finished recognition too. Clearing
     * the field makes a second call skip the dialog.
     */
    private void dismissOcrDialog() {
        if (cameraFragment instanceof CameraControl) {
            ((CameraControl)cameraFragment).hideLoading();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void onOcrDialogDismissed(DialogInterface dialog) {
        if (ocrManager != null) {
            ocrManager.cancelRequests();
        }

        if (cameraFragment instanceof CameraControl) {
            ((CameraControl)cameraFragment).hideLoading();
        }
    }

    // Shows an ad before leaving, unless the crop flow just completed
    @Override public void finish() {
        // The ad placement must also report ready. When it doesn't, or cropDone is set, the else
        // branch finishes at once.
        if (!cropDone && TpoProxy.getInstance().isReady("AD_PLACEMENT_ID")) {
            TpoProxy.getInstance().show("AD_PLACEMENT_ID", new AdListener() {
                @Override public void onAdShown(String placementId) {

                }

                @Override public void onAdClosed() {
                    // Closing the ad calls this finish() again, which checks cropDone and ad
                    // readiness anew.
                    NineCameraActivity.this.finish();
                }

                @Override public void onAdFailed(AdError failCause) {
                    // A failed ad finishes through super.finish(), bypassing the ad check.
                    NineCameraActivity.super.finish();
                }

                @Override public void onAdLoaded() {

                }

                @Override public void onAdImpression() {

                }

                @Override public void onAdClicked() {

                }
            });
        } else {
            // cropDone is consumed here, so a later finish() can show an ad again.
            cropDone = false;
            super.finish();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pending OCR requests are cancelled on destroy, as they are when the loading dialog is
        // dismissed.
        if (ocrManager != null) {
            ocrManager.cancelRequests();
        }
    }

    /**
     * Pages taken in this session, with the newest at index 0 because onSaved inserts at the
     * front. Single and QR modes keep at most one page; batch mode keeps every shot until saveDocs
     * or the save dialog.
     */
    ArrayList<Doc> docs = new ArrayList<>();

    /**
     * Writes all pending pages in one insertDocs call, then leaves. An empty list just finishes.
     */
    private void saveDocs() {
        Logger.debug(logTag, "saveDoc");
        if (docs == null || docs.isEmpty()) {
            Logger.warn(logTag, "saveDoc: docs is null or empty.");
            finish();
            return;
        }

        try {
            // A database error is only logged, and the method carries on and closes the screen as
            // if the pages were saved.
            MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(docs);
        } catch (Exception e) {
            Logger.debug(logTag, e.toString());
        }

        if (doc == null) {
            // Without an incoming doc, the first entry, which is the newest page, becomes the doc.
            // After batch shots A, B and C the list is [C, B, A], so C is used.
            doc = docs.get(0);
        }

        // Clearing the list before finish means onBackPressed no longer sees unsaved pages.
        docs.clear();

        setBottomVisible(false);
        // Only a session started from the main screen opens the document screen for the saved doc;
        // otherwise the activity only finishes.
        if (fromMain) {
            Intent intent = new Intent(this, NineDocChildrenActivity.class);
            intent.putExtra("show_rating", true);
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Dispatches clicks from every bound view: light, mode tabs, shutter, save button, thumbnail
     * and close.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.close_iv: {
                Analytics.getInstance().logEvent("cemera_page_back");
                onBackPressed();

                break;
            }
        case R.id.light_setting: {
                Analytics.getInstance().logEvent("cemera_page_flash");
                Logger.debug(logTag, "set light");
                // In QR mode the light toggles through the fragment's setTorch and only the icon tag
                // records the state. A null tag counts as off.
                if (mode == R.id.qrcode_view) {
                    if (mLightView.getTag() == null || (mLightView.getTag() instanceof Integer
                            && (Integer) mLightView.getTag() == R.drawable.abc_ic_light_close)) {
                        mLightView.setTag(R.drawable.abc_ic_light);
                        mLightView.setImageResource(R.drawable.abc_ic_light);
                        if (cameraFragment != null && (cameraFragment instanceof CaptureFragment)) {
                            ((CaptureFragment)cameraFragment).setTorch(true);
                        }
                    } else {
                        mLightView.setTag(R.drawable.abc_ic_light_close);
                        mLightView.setImageResource(R.drawable.abc_ic_light_close);
                        if (cameraFragment != null && cameraFragment instanceof CaptureFragment) {
                            ((CaptureFragment)cameraFragment).setTorch(false);
                        }
                    }
                    break;
                }
                // Outside QR mode the light is the camera flash: 1 when turning on and 0 when
                // turning off, chosen by the same tag test as the torch.
                int flash = 0;
                if (mLightView.getTag() == null || (mLightView.getTag() instanceof Integer
                        && (Integer) mLightView.getTag() == R.drawable.abc_ic_light_close)) {
                    mLightView.setTag(R.drawable.abc_ic_light);
                    mLightView.setImageResource(R.drawable.abc_ic_light);
                    flash = 1;
                } else {
                    mLightView.setTag(R.drawable.abc_ic_light_close);
                    mLightView.setImageResource(R.drawable.abc_ic_light_close);
                }
                ((CameraControl)cameraFragment).setFlash(flash);
                break;
            }
        // Each tab disables itself as the current selection, enables the other three, then makes
        // sure the camera fragment is shown.
        case R.id.ocr_view: {
                mode = R.id.ocr_view;
                mOCRView.setEnabled(false);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                mQrcodeView.setEnabled(true);

                // The shutter is made visible again because QR mode hides it.
                mTakePicView.setVisibility(View.VISIBLE);
                mTakePicView.setImageResource(R.drawable.icon_take_ocr);
                showCameraFragment();
                break;
            }
        case R.id.single_view: {
                mode = R.id.single_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(false);
                mQrcodeView.setEnabled(true);

                mTakePicView.setVisibility(View.VISIBLE);
                mTakePicView.setImageResource(R.drawable.icon_take_single);
                showCameraFragment();
                break;
            }
        case R.id.batch_view: {
                mode = R.id.batch_view;
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(false);
                mSingleView.setEnabled(true);
                mQrcodeView.setEnabled(true);

                mTakePicView.setVisibility(View.VISIBLE);
                mTakePicView.setImageResource(R.drawable.icon_take_batch);
                showCameraFragment();
                break;
            }
        case R.id.qrcode_view: {
                mode = R.id.qrcode_view;
                mQrcodeView.setEnabled(false);
                mOCRView.setEnabled(true);
                mBatchView.setEnabled(true);
                mSingleView.setEnabled(true);
                // QR mode has no shutter; codes are decoded by the CaptureFragment.
                mTakePicView.setVisibility(View.INVISIBLE);

                showQrcodeFragment();

                break;
            }
        // The picture is requested before the mode checks, and its bytes arrive later through
        // pictureCallback. After the request, the save button is shown only in batch mode.
        case R.id.take_picture: {
                ((CameraControl)cameraFragment).takePicture();
                if (mode == R.id.single_view) {
                    mSaveView.setVisibility(View.GONE);
                    Analytics.getInstance()
                            .logEvent("cemera_photo_click",
                                    new AnalyticsParam("cemera_photo_click",
                                            getString(R.string.single)));
                } else if (mode == R.id.batch_view) {
                    Analytics.getInstance()
                            .logEvent("cemera_photo_click",
                                    new AnalyticsParam("cemera_photo_click",
                                            getString(R.string.batch)));
                    mSaveView.setVisibility(View.VISIBLE);
                } else if (mode == R.id.ocr_view) {
                    Analytics.getInstance()
                            .logEvent("cemera_photo_click",
                                    new AnalyticsParam("cemera_photo_click",
                                            getString(R.string.ocr)));
                } else {
                    Analytics.getInstance()
                            .logEvent("cemera_photo_click",
                                    new AnalyticsParam("cemera_photo_click",
                                            getString(R.string.scan_code)));
                    // In the remaining mode the shutter stays disabled until smart vision answers
                    // or onSaved finds it unconfigured; either path makes it clickable again.
                    mTakePicView.setClickable(false);
                    mSaveView.setVisibility(View.GONE);
                }

                break;
            }
        case R.id.camera_save_doc:
            saveDocs();
            Analytics.getInstance().logEvent("cemera_batch_sure");
            break;
        case R.id.taken_pic:
            Analytics.getInstance().logEvent("cemera_batch_photo");
            // Tapping the thumbnail opens the preview, which openPreview ignores in single mode.
            openPreview();
            break;
        }
    }

    /**
     * Called once a picture is taken. It hides every mode tab except the current one, so no other
     * mode can be chosen for the rest of the session, and switches the shutter to its selected
     * icon.
     */
    private void updateTakeButtons() {
        if (mode == R.id.ocr_view) {
            mSingleView.setVisibility(View.GONE);
            mBatchView.setVisibility(View.GONE);
            mQrcodeView.setVisibility(View.GONE);
            mTakePicView.setImageResource(R.drawable.icon_take_ocr_selected);
        } else if (mode == R.id.single_view) {
            mBatchView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
            mQrcodeView.setVisibility(View.GONE);
            mTakePicView.setImageResource(R.drawable.icon_take_single_selected);
        } else if (mode == R.id.batch_view) {
            mSingleView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
            mQrcodeView.setVisibility(View.GONE);
            mTakePicView.setImageResource(R.drawable.icon_take_batch_selected);
        } else {
            mSingleView.setVisibility(View.GONE);
            mOCRView.setVisibility(View.GONE);
            mBatchView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the preview on the pending pages, starting at index 0, and passes it docs and
     * fromMain.
     */
    private void openPreview() {
        if (isSingleMode()) {
            return;
        }
        Analytics.getInstance()
                .logEvent("editor_page_show",
                        new AnalyticsParam("editor_page_show", 1));

        Intent intent = new Intent(this, NinePreviewActivity.class);
        NinePreviewOptions options = new NinePreviewOptions.Builder()
                .setIndex(0)
                .setDocs(docs)
                .setFromMain(fromMain)
                .build();
        intent.putExtra("TO_PREVIEW_OPTIONS", options);

        // Uses request code 101; an OK result finishes this activity in onActivityResult.
        startActivityForResult(intent, 101);
    }

    private boolean isSingleMode() {
        return mode == R.id.single_view;
    }

    /**
     * Set when the activity is created and never updated, so every page of a session without an
     * incoming doc shares this createTime and folder name.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Receives the saved file path of a taken picture. An empty path means saving failed, and
     * nothing changes. OCR photos go straight to recognition and never enter docs.
     */
    @Override public void onSaved(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.debug(logTag, "take pic failed");
            return;
        }

        if (mode == R.id.ocr_view) {
            startOcr(path);
            return;
        }

        Doc newDoc = new Doc();
        newDoc.originPath = path;
        // With no doc (from main, or from a document screen without one), each page is named and
        // dated from the activity start time. Otherwise every page copies the createTime and name
        // of the doc passed in.
        if (doc == null) {
            newDoc.createTime = startTime;
            newDoc.folderName = "doc " + DateUtils.formatDate(startTime);
        } else {
            newDoc.createTime = doc.createTime;
            newDoc.folderName = doc.folderName;
        }
        newDoc.updateTime = System.currentTimeMillis();
        Logger.debug(logTag, "doc :" + newDoc.toString());
        // Single mode keeps just this page and hands it to the cropper.
        if (isSingleMode()) {
            docs.clear();
            docs.add(0, newDoc);
            startCropper(newDoc);
        } else if (mode == R.id.qrcode_view) {
            docs.clear();
            docs.add(0, newDoc);
            // QR mode sends the page to smart vision only when SmartHolder is configured.
            // Otherwise it shows smart_wrong and makes the shutter clickable again after the click
            // disabled it.
            if (SmartHolder.getInstance().isConfigured()) {
                requestSmartVision(newDoc);
            } else {
                Logger.debug(logTag, "获取209策略失败，smart vision不可用");
                ToastUtils.show(this, R.string.smart_wrong);
                mTakePicView.setClickable(true);
            }
        } else {
            // Batch mode prepends the page, so the newest shot is at index 0.
            docs.add(0, newDoc);
        }
        // The counter shows the list size: always 1 in single and QR modes, and 3 after the third
        // batch shot.
        mNumberView.setText(String.valueOf(docs.size()));

        // Only batch mode shows the thumbnail and counter; single and QR modes hand the page on
        // instead.
        if (!isSingleMode() && mode != R.id.qrcode_view) {
            setBottomVisible(true);
        }
    }

    /**
     * Shows the fragment loading, then sends the page's file to SmartVisionApi with the
     * SmartHolder settings. On success, the label and doc go to NineSmartActivity under request
     * 102; on failure only a toast is shown. Both paths make the shutter clickable again and hide
     * the loading.
     */
    private void requestSmartVision(final Doc doc) {
        if (cameraFragment instanceof CameraControl) {
            ((CameraControl)cameraFragment).showLoading();
        }
        Analytics.getInstance().logEvent("cemera_vision_request");
        SmartVisionApi.request(doc.originPath, SmartHolder.getInstance().settings,
                new SmartVisionApi.ResultListener() {
                    @Override public void onResult(boolean success, String label, String errorMsg) {
                        // An answer that arrives after the activity has started finishing is
                        // dropped, including the hideLoading call.
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            Logger.debug("smart", "label:" + label);
                            Intent intent = new Intent(NineCameraActivity.this,
                                    NineSmartActivity.class);
                            intent.putExtra("doc", doc);
                            intent.putExtra("label", label);
                            intent.putExtra("from_main", fromMain);
                            startActivityForResult(intent, 102);
                            setBottomVisible(false);
                            mTakePicView.setClickable(true);

                            Analytics.getInstance()
                                    .logEvent("cemera_vision_return",
                                            new AnalyticsParam("cemera_vision_return",
                                                    "success"));
                        } else {
                            Logger.debug("smart", "errorMsg:" + errorMsg);
                            ToastUtils.show(NineCameraActivity.this, R.string.smart_wrong);
                            mTakePicView.setClickable(true);

                            Analytics.getInstance()
                                    .logEvent("cemera_vision_return",
                                            new AnalyticsParam("cemera_vision_return",
                                                    "overtime"));
                        }

                        if (cameraFragment instanceof CameraControl) {
                            ((CameraControl)cameraFragment).hideLoading();
                        }
                    }
                });
    }

    /**
     * Opens the cropper for one page under request 100, passing single_mode, doc and from_main,
     * and hides the batch tab and the bottom bar.
     */
    private void startCropper(Doc doc) {
        Analytics.getInstance().logEvent("cemera_single_crop");
        mBatchView.setVisibility(View.GONE);

        Intent intent = new Intent(this, NineCropperActivity.class);
        intent.putExtra("single_mode", isSingleMode());

        intent.putExtra("doc", doc);
        intent.putExtra("from_main", fromMain);
        startActivityForResult(intent, 100);
        setBottomVisible(false);
    }

    private void setBottomVisible(boolean visible) {
        if (visible) {
            mTakenView.setVisibility(View.VISIBLE);
            mNumberView.setVisibility(View.VISIBLE);
        } else {
            mTakenView.setVisibility(View.GONE);
            mNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * Each child screen's RESULT_OK finishes this activity; any other result code leaves it open
     * in its current state. Only the crop result sets cropDone, so returning from a crop finishes
     * without an ad.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            Logger.debug(logTag, "crop result, finish");
            if (resultCode == Activity.RESULT_OK) {
                cropDone = true;
                finish();
            }
        } else if (requestCode == 101) {
            Logger.debug(logTag, "preview result, finish");
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 102) {
            Logger.debug(logTag, "smaet result, finish");
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single mode leaves at once. In other modes, unsaved pages bring up the save dialog instead
     * of leaving.
     */
    @Override public void onBackPressed() {
        if (isSingleMode()) {
            finish();
            return;
        }
        if (docs != null && docs.size() > 0) {
            showSaveDialog();
            return;
        }

        // While fromMain is true, doc is non-null here only after saveDocs has set it, since the
        // intent's doc is not read in that case.
        if (fromMain && doc != null) {
            Intent intent = new Intent(this, NineDocChildrenActivity.class);
            intent.putExtra("show_rating", true);
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * The back key is routed to onBackPressed and consumed, so the save dialog logic also applies
     * to the hardware back key.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to keep the unsaved pages. Confirm saves them through saveDocs; cancel deletes
     * their image files and finishes.
     */
    public void showSaveDialog() {
        MainDialog dialog = new MainDialog(this);
        dialog.setPositiveText(R.string.save);
        dialog.setNegativeText(R.string.cancel);
        dialog.setMessage(R.string.un_save_file);
        dialog.setCallback(new MainDialog.DialogCallback() {
            @Override public void onConfirm(String paramString) {
                saveDocs();
            }

            @Override public void onCancel() {
                deleteTempFiles();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Collects each pending page's non-empty originPath and deletes those files; with no pages it
     * passes an empty list. docs itself is not cleared.
     */
    private void deleteTempFiles() {
        Log.d(logTag, "deleteFiles:" + docs.toString());
        ArrayList<String> files = new ArrayList<>();
        if (docs != null && docs.size() > 0) {
            for (Doc doc : docs) {
                if (!TextUtils.isEmpty(doc.originPath)) {
                    files.add(doc.originPath);
                }
            }
        }
        FileUtils.deleteFiles(files);
    }

    /**
     * Logs the decoded type as a numeric code under an event chosen by fromPhoto: OneD 6, URI 1,
     * TEL 2, ADDRESSBOOK 3, EMAIL_ADDRESS 5, and any other type 4. For example, a phone number
     * from a live scan logs mainPage_scan_results with 2.
     */
    private void logScanResult(boolean fromPhoto, String type) {
        if (fromPhoto) {
            if ("OneD".equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 6));
            } else if (ParsedResultType.URI.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 1));
            } else if (ParsedResultType.TEL.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 2));
            } else if (ParsedResultType.ADDRESSBOOK.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 3));
            } else if (ParsedResultType.EMAIL_ADDRESS.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 5));
            } else {
                Analytics.getInstance()
                        .logEvent("mainPage_photo_results",
                                new AnalyticsParam("mainPage_photo_results", 4));
            }
        } else {
            if ("OneD".equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 6));
            } else if (ParsedResultType.URI.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 1));
            } else if (ParsedResultType.TEL.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 2));
            } else if (ParsedResultType.ADDRESSBOOK.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 3));
            } else if (ParsedResultType.EMAIL_ADDRESS.name().equals(type)) {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 5));
            } else {
                Analytics.getInstance()
                        .logEvent("mainPage_scan_results",
                                new AnalyticsParam("mainPage_scan_results", 4));
            }
        }
    }

    /**
     * Receives picture bytes with a tag. It is set only through setPresenter and is null until
     * then.
     */
    private PictureApi.PictureListener presenter;

    @Override public void setPresenter(PictureApi.PictureListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Given to the camera fragment in showCameraFragment. Each picture is first shown as the
     * thumbnail, then the mode tabs are locked, then the bytes go to the presenter with a tag.
     */
    private PictureCallback pictureCallback = new PictureCallback() {
        @Override public void onPictureTaken(byte[] data) {
            Logger.debug(logTag, "onPictureTaken " + data.length);
            ImageLoader.getInstance()
                    .load(NineCameraActivity.this, mTakenView,
                            new ImageOptions.Builder().setData(data).build(),
                            new ImageLoadListener());

            updateTakeButtons();
            if (presenter == null) {
                Logger.debug(logTag, "mPresenter is null");
            } else {
                long startTime = System.currentTimeMillis();
                // Tags carry the mode and the capture time t, giving single_pic_t, multiple_pic_t
                // or smart_vision_t; OCR always uses the same tag, ocr_pic. This local startTime
                // is the current clock, not the session startTime field.
                String tag = "";
                if (isSingleMode()) {
                    tag = "single_pic_" + startTime;
                } else {
                    if (mode == R.id.ocr_view) {
                        tag = "ocr_pic";
                    } else if (mode == R.id.batch_view) {
                        tag = "multiple_pic_" + startTime;
                    } else {
                        tag = "smart_vision_" + startTime;
                    }
                }
                // The bytes are handed off here; this activity does not write them itself.
                presenter.onPicture(data, tag);
            }
        }
    };
}
