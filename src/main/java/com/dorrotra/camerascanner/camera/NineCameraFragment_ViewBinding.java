/*
 * Looks up the camera view, background view, focus area and loading view of a NineCameraFragment
 * by id and assigns them to its bound fields; unbind nulls the same four fields, once only.
 */
package com.dorrotra.camerascanner.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;
import com.google.android.cameraview.CameraView;

public class NineCameraFragment_ViewBinding implements Unbinder {
  private NineCameraFragment target;

  public NineCameraFragment_ViewBinding(NineCameraFragment target, View source) {
    this.target = target;

    // The camera view is checked against CameraView, and a missing id or a different class throws
    // with the field named.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
    target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
    target.mFocusView = Utils.findRequiredView(source, R.id.area_iv, "field 'mFocusView'");
    target.mOcrLoadingView = Utils.findRequiredView(source, R.id.ocr_loading, "field 'mOcrLoadingView'");
  }

  @Override
  public void unbind() {
    NineCameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mBgView = null;
    target.mFocusView = null;
    target.mOcrLoadingView = null;
  }
}
