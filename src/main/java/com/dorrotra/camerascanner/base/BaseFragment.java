/*
 * Adds a visibility callback for fragments whose user-visible hint is toggled, as in pagers, and
 * guards activity access while detached. onVisibilityChanged fires on resume and stop when the
 * hint is set, and on each hint change after the first resume; earlier hint changes are skipped
 * because onResume reports them. getHostActivity returns an activity only while it is attached and
 * neither finishing nor destroyed, and the helpers built on it do nothing otherwise.
 */
package com.dorrotra.camerascanner.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorrotra.camerascanner.util.Logger;

public abstract class BaseFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();

    /**
     * Stays true until the first onResume.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reporting so later hint changes are passed on.
        firstResume = false;
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports hidden only if the fragment counted as visible, pairing with onResume.
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
        Logger.debug(tag, "onStop--------");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint set to true before the fragment first resumes is skipped here; onResume then
        // reports it once.
        if (firstResume) {
            return;
        }
        onVisibilityChanged(isVisibleToUser);
        Logger.debug(tag, "setUserVisibleHint--------" + isVisibleToUser);
    }

    /**
     * Subclasses override this; it may receive the same value twice in a row, such as true on each
     * resume.
     */
    protected void onVisibilityChanged(boolean visibleToUser) {
        Logger.info(tag, "onVisibilityChanged " + visibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(tag, "onDetach--------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(tag, "onDestroy--------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(tag, "onDestroyView--------");
    }

    protected final void setResultCode(int code) {
        Activity activity = getHostActivity();
        if(activity != null) {
            activity.setResult(code);
        }
    }

    protected void closeActivity() {
        Activity activity = getHostActivity();
        if(activity != null) {
            activity.finish();
        }
    }

    /**
     * Below API 17 the destroyed check is skipped, so only detachment and finishing are caught
     * there.
     */
    public Activity getHostActivity() {
        Activity activity = getActivity();
        if(activity == null) {
            return null;
        }
        if(activity.isFinishing()) {
            return null;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(activity.isDestroyed()) {
                return null;
            }
        }
        return activity;
    }

    public void setActivityTitle(CharSequence title) {
        Activity activity = getHostActivity();
        if(activity != null) {
            activity.setTitle(title);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // While detached the request is logged and dropped rather than passed to Fragment, which
        // needs an attached host.
        if(getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if(getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if(getActivity() == null) {
            Logger.warn(tag, "startActivity: activity is null");
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
