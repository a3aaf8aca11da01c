/*
 * Drives one OCR task for a screen: it checks the network, starts recognition through
 * TencentOcrUtil, then shows the lines in a lazily built OCRDialog or shows a failure toast. The
 * constructor writes the source into a static field that OCRAdapter, OCRDialog and TencentOcrUtil
 * read for analytics names, so the most recently constructed instance sets it for all of them. The
 * listener's onTaskFinish is called when there is no network, when any result callback arrives,
 * and on cancel. Set the listener before calling recognize to hear about all of these.
 */
package com.dorrotra.camerascanner.OCR;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.analytics.Analytics;
import com.dorrotra.camerascanner.analytics.AnalyticsParam;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.ToastOptions;
import com.dorrotra.camerascanner.util.ToastUtils;

import java.util.List;

public class OcrHelper {


    private Context context;
    private String imagePath;
    private final String TAG = "OCRTask";
    private OCRDialog ocrDialog;
    private static int source;
    /**
     * Left at its default of 0; SOURCE_EDITOR is 1, and any source other than 0 is logged as
     * editor.
     */
    public static int SOURCE_CAMERA;
    public static int SOURCE_EDITOR = 1;
    private OnTaskFinishListener listener;



    public static int getSource() {
        return source;
    }

    public OcrHelper(Context context, int source) {
        this.context = context;
        this.source = source;
    }

    public void recognize(String imagePath) {

        if (!checkNetwork()) {
            if (listener != null) {
                listener.onTaskFinish();
            }
            return;
        }

        // Recorded before the request starts, so the callback can match its filePath against the
        // latest path.
        this.imagePath = imagePath;
        ensureDialog();
        TencentOcrUtil.recognize(imagePath, new TencentOcrUtil.ResultCallback() {
            @Override
            public void onResult(String filePath, List<String> strings) {
                // Reports finish for every callback, including a stale, timed-out or cancelled
                // one.
                if (listener != null) {
                    listener.onTaskFinish();
                }
                // Only show results that belong to the latest request.
                if (OcrHelper.this.imagePath != null && OcrHelper.this.imagePath.equals(filePath)) {
                    if (strings != null && strings.size() != 0) {
                        ocrDialog.showResults(strings);
                    } else {
                        Logger.debug(TAG, "strings is null or empty.");
                        ToastUtils.show(MainApplication.getInstance(), R.string.ocr_detect_failed,
                                new ToastOptions.Builder().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER).build());
                    }

                } else {
                    // A timeout passes an empty path and a cancel or error passes null, so those
                    // results end up here and are only logged.
                    Logger.debug(TAG, "imagePath=" + OcrHelper.this.imagePath);
                    Logger.debug(TAG, "filePath=" + filePath);
                }
                // Clears the running flag and any pending timer once this result is handled.
                TencentOcrUtil.cancel();
            }
        });


    }

    private void ensureDialog() {
        if (ocrDialog == null) {
            ocrDialog = new OCRDialog(context);
        }
    }

    private boolean checkNetwork() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        // No active network, or one that isn't available, counts as offline; then a toast shows
        // and a "nonet" event is logged.
        boolean hasNetwork = mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isAvailable();
        if (!hasNetwork) {
            ToastUtils.show(context, R.string.network_off,
                    new ToastOptions.Builder().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER).build());
            if (source == SOURCE_CAMERA) {
                Analytics.getInstance().logEvent("cemera_ocr_return", new AnalyticsParam("cemera_ocr_return", "nonet"));
            } else {
                Analytics.getInstance().logEvent("editor_ocr_return", new AnalyticsParam("editor_ocr_return", "nonet"));
            }
        }
        return hasNetwork;
    }


    /**
     * A response that still arrives after this is passed to the callback with a null path, so
     * recognize's callback only logs it and calls the listener again.
     */
    public void cancel() {
        TencentOcrUtil.cancel();
        if (listener != null) {
            listener.onTaskFinish();
        }
        if (ocrDialog != null) {
            ocrDialog.dismiss();
        }
    }


    public interface OnTaskFinishListener {
        void onTaskFinish();
    }

    public void setListener(OnTaskFinishListener l) {
        listener = l;
    }


    /**
     * Clears the shared recognition state without calling the listener or touching the dialog.
     */
    public void cancelRequests() {
        TencentOcrUtil.cancel();
    }
}
