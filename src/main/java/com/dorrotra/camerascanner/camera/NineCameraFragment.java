/*
 * Hosts a CameraView that captures pictures and hands their raw bytes to a PictureCallback. After
 * each shot it briefly flashes a background view, and while loading it animates a scan bar.
 * onCreateView binds the views, registers the camera listener and creates the message handler.
 * onResume checks camera and storage permissions and restarts the camera, and onPause stops it. A
 * capture runs from takePicture to the listener's onPictureTaken, then through a handler message
 * that triggers flashBackground, and ends at the callback; onDestroy drops pending handler work
 * and hideLoading ends the animator loop.
 */
package com.dorrotra.camerascanner.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.base.BaseFragment;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.util.Logger;
import com.dorrotra.camerascanner.util.PermissionUtils;
import com.dorrotra.camerascanner.util.ToastUtils;
import com.google.android.cameraview.CameraView;

import java.lang.ref.WeakReference;

public class NineCameraFragment extends BaseFragment
    implements CameraControl {

    /**
     * Distance in pixels the scan bar travels beyond each edge of the camera view; zero means
     * showLoading has not measured yet.
     */
    int loadingOffset;
    /**
     * Camera view height cached on the first showLoading and reused afterwards, even if the view
     * is later resized.
     */
    int cameraHeight;
    AnimatorSet loadingAnimator;
    /**
     * True while the loading loop should keep restarting; it is cleared before the animator is
     * cancelled.
     */
    private boolean animating;
    private FragmentHandler handler;
    private int flash;

    @BindView(R.id.camera) CameraView mCameraView;
    @BindView(R.id.take_pic_bg) View mBgView;
    @BindView(R.id.area_iv) View mFocusView;
    @BindView(R.id.ocr_loading) View mOcrLoadingView;

    private CameraView.Callback cameraListener = new CameraView.Callback() {

        @Override public void onCameraOpened(CameraView cameraView) {
            Logger.debug(tag, "onCameraOpened");
        }

        @Override public void onCameraClosed(CameraView cameraView) {
            Logger.debug(tag, "onCameraClosed");
        }

        @Override public void onPictureTaken(CameraView cameraView, byte[] bytes) {

            // A null capture means the shot failed: the user is told, and the camera is restarted
            // so another picture can be taken.
            if (bytes == null) {
                ToastUtils.show(getActivity(), R.string.photo_failure);
                cameraView.stop();
                cameraView.start();
                return;
            }
            // The background flash goes through the handler, so it happens when the message is
            // processed rather than inside this callback.
            handler.sendEmptyMessage(FragmentHandler.MSG_SHOW_BG);
            mBgView.setVisibility(View.GONE);
            Logger.debug(tag, "onPictureTaken " + bytes.length);

            // setPictureCallback must have been called before a picture arrives, because the bytes
            // go straight to pictureCallback.
            pictureCallback.onPictureTaken(bytes);
        }

        @Override public void onStartTake() {
            Logger.debug(tag, "onStartTake");
        }

        @Override
        public void onFocus(float dpiX, float dpiY) {
        }

        @Override
        public void onOpenFailed() {
            closeActivity();
            super.onOpenFailed();
        }

        @Override public void onCameraError(RuntimeException ex) {
            Logger.error(tag, ex);
            if (getActivity() != null) getActivity().finish();
        }

        @Override public void onCamera2Failed() {
            // remember to use the Camera1 API from now on
            Prefs.getInstance().putBoolean("use_camera1", true);
            // setupCamera reads this flag when the fragment is next created, so from then on the
            // CameraView is limited to Camera1.
            if (getActivity() != null) getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialize();
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Views must be bound before setupCamera, which uses mCameraView.
        ButterKnife.bind(this, view);
        setupCamera();
        handler = new FragmentHandler(this);

        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    private void setupCamera() {
        mCameraView.addCallback(cameraListener);
        mCameraView.setManualFocusable(true);
        mCameraView.setIsOnlyUseCamera1(Prefs.getInstance().getBoolean("use_camera1", false));
        mCameraView.setFlash(flash);
    }

    @Override public void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume");
        if (!PermissionUtils.isAvailable()) {
            ToastUtils.show(getActivity(), R.string.permission_deny);
            closeActivity();
            return;
        }
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)
                && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Stopping before starting restarts the camera even if it is already running, so each
            // resume opens it afresh.
            mCameraView.stop();
            mCameraView.start();
        } else {
            // Both permissions are requested together; onPermissionResult then restarts the camera
            // or closes the screen.
            PermissionUtils.requestPermissions(this, new String[] {
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, (permissions, result) -> onPermissionResult(permissions, result));
        }
    }

    private void onPermissionResult(String[] permissions, int[] result) {
        // a missing or empty result (an interrupted request) counts as denied
        boolean granted = result != null && result.length > 0;
        if (result != null) {
            for (int value : result) {
                // Any value but PERMISSION_GRANTED marks the request as denied, so a
                // single refusal closes the screen.
                if (value != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            mCameraView.stop();
            mCameraView.start();
        } else {
            ToastUtils.show(getActivity(), R.string.permission_deny);
            closeActivity();
        }
    }

    @Override public void onPause() {
        mCameraView.stop();
        super.onPause();
    }

    /**
     * mCameraView is null until the view is bound; the value is kept and applied in setupCamera.
     */
    @Override public void setFlash(int value) {
        flash = value;
        if (mCameraView != null) {
            mCameraView.setFlash(value);
        }
    }

    protected PictureCallback pictureCallback;

    /**
     * Shows the background view for 150 milliseconds, then hides it through a delayed runnable on
     * the same handler, which onDestroy clears.
     */
    public void flashBackground() {
        mBgView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                mBgView.setVisibility(View.GONE);
            }
        }, 150);
    }

    @Override
    public void showLoading() {

        mOcrLoadingView.setVisibility(View.VISIBLE);
        // Only the first call measures. For example, with a 1000 pixel camera view the bar later
        // travels from -126 to 1126 and back.
        if (loadingOffset == 0) {
            loadingOffset = 126;
            cameraHeight = mCameraView.getHeight();
        }
        startLoadingAnimation();
    }

    /**
     * Builds four steps: an instant 180 degree flip, a 1500 ms move down past the camera view, an
     * instant flip back and a 1500 ms move up, about 3 seconds per cycle. The end listener
     * restarts the set while animating is true, so it loops until hideLoading.
     */
    private void startLoadingAnimation() {
        // A loop already running goes on; starting again would add a second end listener.
        if (animating) return;
        animating = true;
        // A one millisecond duration makes the flip look instant between the two moves.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mOcrLoadingView, View.ROTATION.getName(), 0f, 180f);
        rotate.setDuration(1);

        ObjectAnimator moveDown =
                ObjectAnimator.ofFloat(mOcrLoadingView, View.TRANSLATION_Y.getName(), -loadingOffset,
                        cameraHeight + loadingOffset);
        moveDown.setDuration(1500);

        ObjectAnimator rotateBack = ObjectAnimator.ofFloat(mOcrLoadingView, View.ROTATION.getName(), 180f, 0f);
        rotateBack.setDuration(1);

        ObjectAnimator moveUp =
                ObjectAnimator.ofFloat(mOcrLoadingView, View.TRANSLATION_Y.getName(), cameraHeight + loadingOffset,
                        -loadingOffset);
        moveUp.setDuration(1500);

        // hideLoading nulls the set, so the next showLoading starts with a fresh set.
        if (loadingAnimator == null) {
            loadingAnimator = new AnimatorSet();
        }
        loadingAnimator.playSequentially(rotate, moveDown, rotateBack, moveUp);
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animating) {
                    loadingAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        loadingAnimator.start();
    }

    @Override
    public void hideLoading() {
        // animating is cleared before cancel because cancelling an AnimatorSet also calls
        // onAnimationEnd, which would otherwise start the loop again. When no set exists, only the
        // view is hidden.
        if (loadingAnimator != null) {
            animating = false;
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        mOcrLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void setPictureCallback(PictureCallback callback) {
        pictureCallback = callback;
    }

    @Override
    public void takePicture() {
        // Requests made before the camera has opened are ignored without notice; otherwise
        // autofocus is turned on just before the capture.
        if (mCameraView != null && mCameraView.isCameraOpened()) {
            mCameraView.setAutoFocus(true);
            mCameraView.takePicture();
        }
    }

    @Override public void onDestroy() {
        // Removing every callback and message drops a pending MSG_SHOW_BG and the 150 ms hide
        // runnable, so neither runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void initialize() {

    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<NineCameraFragment> fragmentRef;

        private FragmentHandler(NineCameraFragment context) {
            fragmentRef = new WeakReference<>(context);
        }
        public static int MSG_SHOW_BG = 2;

        @Override public void handleMessage(Message msg) {
            NineCameraFragment fragment = null;
            if (fragmentRef == null || (fragment = fragmentRef.get()) == null) return;


            if (msg.what == MSG_SHOW_BG) {
                fragment.flashBackground();
            }
        }
    }
}
