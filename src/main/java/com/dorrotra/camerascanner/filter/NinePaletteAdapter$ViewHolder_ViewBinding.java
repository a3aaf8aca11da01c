/*
 * Fills a palette row holder's imageView and filterText from the row view, failing if either view
 * is missing or of another type. The adapter's createHolder creates it through ButterKnife.bind,
 * and unbind clears both fields, throwing IllegalStateException if called twice.
 */
package com.dorrotra.camerascanner.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NinePaletteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NinePaletteAdapter.ViewHolder target;

  public NinePaletteAdapter$ViewHolder_ViewBinding(NinePaletteAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_palette_image_view, "field 'imageView'", ImageView.class);
    target.filterText = Utils.findRequiredViewAsType(source, R.id.item_palette_text_view, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    NinePaletteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.filterText = null;
  }
}
