/*
 * Binds the editing activity's filter icon, crop icon and title bar by ID for ButterKnife, storing
 * them on the target in the constructor. unbind clears them.
 */
package com.dorrotra.camerascanner.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.view.TopBar;

public class NineEditActivity_ViewBinding implements Unbinder {
  private NineEditActivity target;

  public NineEditActivity_ViewBinding(NineEditActivity target, View source) {
    this.target = target;

    // A required lookup fails at once when the layout lacks the ID or holds another view type.
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.filter_view, "field 'mFilterView'", ImageView.class);
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mCropView'", ImageView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    NineEditActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterView = null;
    target.mCropView = null;
    target.mTopBar = null;
  }
}
