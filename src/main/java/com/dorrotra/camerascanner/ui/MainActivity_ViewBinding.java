/*
 * Connects MainActivity's views. The constructor fills mBridgeView and wires camera and album taps
 * to clickCamera and clickAlbum through debouncing listeners, keeping the two clicked views so
 * unbind can detach them. unbind nulls the target first, so a second call throws.
 */
package com.dorrotra.camerascanner.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewMainCamera;

  private View viewMainAlbum;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredView throws if main_bridge is absent from source; the description string names
    // the field in that error.
    target.mBridgeView = Utils.findRequiredView(source, R.id.main_bridge, "field 'mBridgeView'");
    View view;
    view = Utils.findRequiredView(source, R.id.main_camera, "method 'clickCamera'");
    viewMainCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_album, "method 'clickAlbum'");
    viewMainAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlbum();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBridgeView = null;

    viewMainCamera.setOnClickListener(null);
    viewMainCamera = null;
    viewMainAlbum.setOnClickListener(null);
    viewMainAlbum = null;
  }
}
