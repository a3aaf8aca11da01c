// Stand-in for the zxing Android app's capture fragment
// (com.google.zxing.client.android.CaptureFragment, a device piece, not served). There is no camera
// here: when the fragment resumes it reads the image file named by the system property
// "qrcode.picture" with zxing core's reader, saves the image the code was read from, and calls back
// DecodeCallback.handleDecode(result, image, scale); a picture without a readable code calls back
// handleDecodeFailed(). No property or no file means nothing is in view: no call back.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    /** System property naming the image file that stands for what the camera sees. */
    public static final String PICTURE_PROPERTY = "qrcode.picture";

    private static final String TAG = "CaptureFragment";
    private static final String ARG_HINT = "hint";
    /** Longest side the picture is decoded at. */
    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DecodeCallback callback;

    /** A capture fragment showing the given hint. */
    public static CaptureFragment newInstance(String hint) {
        CaptureFragment fragment = new CaptureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HINT, hint);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    /** Turns the torch on or off (there is no lamp here; the state is only logged). */
    public void setTorch(boolean on) {
        Log.d(TAG, "torch " + (on ? "on" : "off"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(inflater.getContext());
        hint.setTextColor(Color.WHITE);
        hint.setText(getArguments() != null ? getArguments().getString(ARG_HINT) : null);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            Log.d(TAG, "nothing in view: " + path);
            return;
        }
        // Read once the resume is over, as a camera frame arrives after the preview starts.
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (callback != null) decode(path, new File(requireContext().getFilesDir(), "qrcode"));
            }
        });
    }

    @Override
    public void onPause() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void decode(String path, File outDir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.w(TAG, "not an image: " + path);
            callback.handleDecodeFailed();
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException notFound) {
            Log.d(TAG, "no code in " + path);
            callback.handleDecodeFailed();
            return;
        }
        String imagePath = save(bitmap, outDir, result.getTimestamp());
        callback.handleDecode(new ScanResult(result, false, imagePath), bitmap, 1f / sample);
    }

    /** Writes the image the code was read from; returns its path, or null when it cannot be written. */
    private static String save(Bitmap bitmap, File dir, long time) {
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, "qrcode_" + time + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException ex) {
            Log.w(TAG, "cannot save " + file, ex);
            return null;
        }
    }
}
