/*
 * Binds and clears the edit fragment's image view by ID for ButterKnife: the constructor stores
 * the required view on the target, and unbind nulls it.
 */
package com.dorrotra.camerascanner.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineEditFragment_ViewBinding implements Unbinder {
  private NineEditFragment target;

  public NineEditFragment_ViewBinding(NineEditFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.edit_img, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    NineEditFragment target = this.target;
    // The target reference is dropped on the first unbind, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
