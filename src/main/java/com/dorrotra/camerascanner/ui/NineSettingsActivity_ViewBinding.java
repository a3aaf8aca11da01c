/*
 * Connects NineSettingsActivity to its layout for ButterKnife. The constructor finds three
 * required views by id and stores them in the activity's fields. It then attaches debouncing click
 * listeners that call the activity's about, size and margin handlers. unbind reverses this by
 * nulling the activity fields and detaching the listeners, and it may run only once per binding.
 */
package com.dorrotra.camerascanner.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineSettingsActivity_ViewBinding implements Unbinder {
  private NineSettingsActivity target;

  private View viewSettingsAbout;

  private View viewPdfSize;

  private View viewPdfMarginse;

  public NineSettingsActivity_ViewBinding(final NineSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted description when the id is missing from the
    // layout or the view has a different type.
    target.mSize = Utils.findRequiredViewAsType(source, R.id.size, "field 'mSize'", TextView.class);
    target.mMarginse = Utils.findRequiredViewAsType(source, R.id.marginse, "field 'mMarginse'", TextView.class);
    target.mSmartCropSwitch = Utils.findRequiredViewAsType(source, R.id.smart_crop_switch, "field 'mSmartCropSwitch'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.settings_about, "method 'forwardAboutPage'");
    // The clickable views are kept only so that unbind can remove their listeners.
    viewSettingsAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forwardAboutPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_size, "method 'forwarSizepage'");
    viewPdfSize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forwarSizepage();
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_marginse, "method 'forwarMarginsePage'");
    viewPdfMarginse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forwarMarginsePage();
      }
    });
  }

  @Override
  public void unbind() {
    NineSettingsActivity target = this.target;
    // target doubles as the bound flag. It is nulled first, so a second unbind throws instead of
    // touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSize = null;
    target.mMarginse = null;
    target.mSmartCropSwitch = null;

    viewSettingsAbout.setOnClickListener(null);
    viewSettingsAbout = null;
    viewPdfSize.setOnClickListener(null);
    viewPdfSize = null;
    viewPdfMarginse.setOnClickListener(null);
    viewPdfMarginse = null;
  }
}
