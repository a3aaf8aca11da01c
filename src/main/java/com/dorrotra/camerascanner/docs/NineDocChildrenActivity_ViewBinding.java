/*
 * Binds the camera button, the album button and the bridge view from an inflated view tree into
 * the activity's fields, and sends taps on the two buttons to clickCamera and clickAlbum. All
 * lookups run eagerly in the constructor and fail at once if a required view is absent. unbind
 * reverses every binding and may run only once.
 */
package com.dorrotra.camerascanner.docs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineDocChildrenActivity_ViewBinding implements Unbinder {
  private NineDocChildrenActivity target;

  private View cameraClickView;

  private View albumClickView;

  public NineDocChildrenActivity_ViewBinding(final NineDocChildrenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.doc_children_camera, "field 'mCameraView' and method 'clickCamera'");
    target.mCameraView = Utils.castView(view, R.id.doc_children_camera, "field 'mCameraView'", ImageView.class);
    // The view is kept here so unbind can detach its listener after the activity's own field has
    // been nulled.
    cameraClickView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap starts clickCamera just
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.doc_children_album, "field 'mAlbumView' and method 'clickAlbum'");
    target.mAlbumView = Utils.castView(view, R.id.doc_children_album, "field 'mAlbumView'", ImageView.class);
    albumClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlbum();
      }
    });
    target.mBridgeView = Utils.findRequiredView(source, R.id.main_bridge, "field 'mBridgeView'");
  }

  @Override
  public void unbind() {
    NineDocChildrenActivity target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mAlbumView = null;
    target.mBridgeView = null;

    cameraClickView.setOnClickListener(null);
    cameraClickView = null;
    albumClickView.setOnClickListener(null);
    albumClickView = null;
  }
}
