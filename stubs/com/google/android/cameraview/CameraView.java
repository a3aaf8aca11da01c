// Stand-in for the camera preview view (com.google.android.cameraview.CameraView, a device library
// that is not served). There is no camera here: start/stop report open and close, and
// takePicture() hands over the bytes of the JPEG file named by the system property
// "camera.picture", as a camera hands over its shot. No property or no readable file gives no
// picture (null bytes).
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    /** System property naming the JPEG file that stands for what the lens sees. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    private static final String TAG = "CameraView";

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private int flash = 3;
    private boolean autoFocus;
    private boolean manualFocusable;
    private boolean onlyCamera1;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // What a closed preview shows.
        setBackgroundColor(Color.BLACK);
    }

    /** Adds a listener for the camera's events. */
    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Opens the camera; listeners hear onCameraOpened. */
    public void start() {
        if (opened) return;
        opened = true;
        Log.d(TAG, "camera opened (camera1 only: " + onlyCamera1 + ", manual focus: " + manualFocusable + ")");
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    /** Closes the camera; listeners hear onCameraClosed. */
    public void stop() {
        if (!opened) return;
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    /** Whether the camera is open. */
    public boolean isCameraOpened() {
        return opened;
    }

    /**
     * Takes a picture: listeners hear onStartTake at once, then, on the main thread,
     * onPictureTaken with the JPEG bytes of the file named by "camera.picture", or null when there
     * is none.
     */
    public void takePicture() {
        if (!opened) return;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStartTake();
        }
        final String path = System.getProperty(PICTURE_PROPERTY);
        mainHandler.post(new Runnable() {
            @Override public void run() {
                byte[] bytes = readPicture(path);
                Log.d(TAG, "picture from " + path + " (flash " + flash + ", auto focus " + autoFocus + "): "
                        + (bytes == null ? "none" : bytes.length + " bytes"));
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, bytes);
                }
            }
        });
    }

    /** 0 off, 1 on, 2 torch, 3 auto. */
    public void setFlash(int flash) {
        // Flash, focus and camera1 settings are only stored and logged, while the library's
        // CameraView hands them to the camera.
        this.flash = flash;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void setManualFocusable(boolean manualFocusable) {
        this.manualFocusable = manualFocusable;
    }

    public void setIsOnlyUseCamera1(boolean onlyCamera1) {
        this.onlyCamera1 = onlyCamera1;
    }

    private static byte[] readPicture(String path) {
        if (path == null || path.isEmpty()) return null;
        File file = new File(path);
        if (!file.isFile()) return null;
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) return null;
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        }
    }

    /**
     * The camera's events; each does nothing unless overridden. This stand-in fires the open,
     * close, start-of-shot and picture events; the last four are device failures and focus
     * touches, which a camera-less host never has.
     */
    public abstract static class Callback {
        /** The camera opened. */
        public void onCameraOpened(CameraView cameraView) {
        }

        /** The camera closed. */
        public void onCameraClosed(CameraView cameraView) {
        }

        /** A picture was taken: its JPEG bytes, or null when none could be taken. */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }

        /** A picture is being taken. */
        public void onStartTake() {
        }

        public void onFocus(float x, float y) {
        }

        public void onOpenFailed() {
        }

        public void onCameraError(RuntimeException e) {
        }

        public void onCamera2Failed() {
        }
    }
}
