/*
 * Acts as a short-lived screen that requests the permissions passed in the "permissions"
 * string-array extra and hands the outcome to PermissionUtils.dispatchResult. It finishes on every
 * path, and a missing or empty extra just closes it.
 */
package com.dorrotra.camerascanner.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.dorrotra.camerascanner.util.PermissionUtils;

public class PermissionRequestingActivity extends Activity {

    private static final int REQUEST_PERMISSIONS_CODE = 0x01;

    private String[] permissions;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        // Below Android M there is no runtime request call, so every permission is reported as
        // granted without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            PermissionUtils.dispatchResult(this, permissions, grantResults);
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with another request code or with empty arrays, as when the request is
        // interrupted, are not dispatched, but the activity still finishes.
        if (requestCode == REQUEST_PERMISSIONS_CODE && permissions.length > 0 && grantResults.length > 0) {
            PermissionUtils.dispatchResult(this, permissions, grantResults);
        }
        finish();
    }
}
