/*
 * Checks permissions and runs requests through PermissionRequestingActivity. The requester's
 * callback is held in one static slot until dispatchResult hands it the answer, so only one
 * request can wait at a time. isAvailable separately probes the camera on Android versions before
 * 6.
 */
package com.dorrotra.camerascanner.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dorrotra.camerascanner.ui.PermissionRequestingActivity;

/**
 * Runtime permissions: checks, and requests made through PermissionRequestingActivity, whose
 * answer comes back to the callback given with the request.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    public interface PermissionCallback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /** The callback of the request waiting for its answer. */
    private static PermissionCallback pendingCallback;

    /**
     * Whether the camera may be used at all. From Android 6 the runtime permission decides, so this
     * is true there; before it the permission is granted at install, but a system permission
     * manager can still block the camera, which only shows when opening it fails.
     */
    public static boolean isAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        Camera camera = null;
        try {
            // Camera.open throws when the camera is in use or blocked and returns null when the
            // device has no back-facing camera; both count as unavailable.
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            Logger.warn(TAG, "camera cannot be opened: " + e);
            return false;
        } finally {
            if (camera != null) {
                // Released in finally, so the probe never keeps the camera from the code that
                // opens it next.
                camera.release();
            }
        }
    }

    public static boolean hasPermission(Fragment fragment, String permission) {
        // fragment.getContext() is null while the fragment is detached, so call this only from an
        // attached fragment.
        return ContextCompat.checkSelfPermission(fragment.getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens PermissionRequestingActivity for the permissions; its answer goes to callback through
     * dispatchResult. A newer request replaces the callback of one still waiting.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(fragment.getContext(), PermissionRequestingActivity.class);
        // The permissions travel as a String[] extra under the key "permissions".
        intent.putExtra("permissions", permissions);
        fragment.startActivity(intent);
    }

    /**
     * Hands the answer to the callback of the waiting request, once.
     */
    public static void dispatchResult(Activity activity, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        // The slot is emptied before the call, so a callback that starts a new request keeps that
        // new callback, and a repeated dispatch finds nothing.
        pendingCallback = null;
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        } else {
            Logger.warn(TAG, "dispatchResult: no request waits in " + activity);
        }
    }
}
