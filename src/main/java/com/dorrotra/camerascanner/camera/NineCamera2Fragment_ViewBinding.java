/*
 * Binds the take_pic_bg view into a NineCamera2Fragment's mBgView and clears it on unbind. A
 * missing view makes construction throw, and each binder can be unbound only once.
 */
package com.dorrotra.camerascanner.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineCamera2Fragment_ViewBinding implements Unbinder {
  private NineCamera2Fragment target;

  public NineCamera2Fragment_ViewBinding(NineCamera2Fragment target, View source) {
    this.target = target;

    target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
  }

  @Override
  public void unbind() {
    NineCamera2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBgView = null;
  }
}
