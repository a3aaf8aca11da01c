/*
 * Binds the fragment's grid, bottom bar, count label, empty background and cover views from the
 * inflated layout, and sends taps on the bottom bar's back and delete buttons to clickBottomBack
 * and clickBottomDelete. Required views are looked up and cast in the constructor, which fails at
 * once if one is absent. The click views are kept in fields so unbind can remove their listeners
 * after nulling the fragment's fields. unbind may run only once.
 */
package com.dorrotra.camerascanner.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineDocsFragment_ViewBinding implements Unbinder {
  private NineDocsFragment target;

  private View backClickView;

  private View deleteClickView;

  public NineDocsFragment_ViewBinding(final NineDocsFragment target, View source) {
    this.target = target;

    View view;
    target.mDataView = Utils.findRequiredViewAsType(source, R.id.documents_data, "field 'mDataView'", RecyclerView.class);
    target.mBottomBarView = Utils.findRequiredView(source, R.id.docs_bottombar, "field 'mBottomBarView'");
    target.mCountView = Utils.findRequiredViewAsType(source, R.id.docs_bottombar_count, "field 'mCountView'", TextView.class);
    target.mEmptyBgView = Utils.findRequiredView(source, R.id.empty_bg_layout, "field 'mEmptyBgView'");
    target.mBgCover = Utils.findRequiredView(source, R.id.bg_gradient_cover, "field 'mBgCover'");
    // The back button is bound only for its click, not to a field, so only this class holds the
    // reference.
    view = Utils.findRequiredView(source, R.id.docs_bottombar_back, "method 'clickBottomBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.docs_bottombar_delete, "method 'clickBottomDelete'");
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomDelete();
      }
    });
  }

  @Override
  public void unbind() {
    NineDocsFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataView = null;
    target.mBottomBarView = null;
    target.mCountView = null;
    target.mEmptyBgView = null;
    target.mBgCover = null;

    backClickView.setOnClickListener(null);
    backClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
  }
}
