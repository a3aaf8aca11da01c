/*
 * Fills the fragment's paletteView from palette_recycler_view in the given root view, failing if
 * that view is missing or of another type. ButterKnife.bind in onViewCreated creates it, and
 * unbind clears the field, throwing IllegalStateException on a second call.
 */
package com.dorrotra.camerascanner.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineFilterFragment_ViewBinding implements Unbinder {
  private NineFilterFragment target;

  public NineFilterFragment_ViewBinding(NineFilterFragment target, View source) {
    this.target = target;

    target.paletteView = Utils.findRequiredViewAsType(source, R.id.palette_recycler_view, "field 'paletteView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NineFilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paletteView = null;
  }
}
