/*
 * Binds NineAlbumSelectActivity's crop checkbox and top bar. Checkbox changes call cropSelect,
 * which reads the checked state from the field, not from the callback argument. unbind clears both
 * fields and the checkbox listener, and throws if called a second time.
 */
package com.dorrotra.camerascanner.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.view.TopBar;

public class NineAlbumSelectActivity_ViewBinding implements Unbinder {
  private NineAlbumSelectActivity target;

  private View viewAlbumSelectCrop;

  public NineAlbumSelectActivity_ViewBinding(final NineAlbumSelectActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.album_select_crop, "field 'checkBox' and method 'cropSelect'");
    // castView checks that the found view is a CheckBox, so a different view type under that id
    // fails here, not at a later use.
    target.checkBox = Utils.castView(view, R.id.album_select_crop, "field 'checkBox'", CheckBox.class);
    viewAlbumSelectCrop = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.cropSelect();
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'topBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    NineAlbumSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.topBar = null;

    ((CompoundButton) viewAlbumSelectCrop).setOnCheckedChangeListener(null);
    viewAlbumSelectCrop = null;
  }
}
