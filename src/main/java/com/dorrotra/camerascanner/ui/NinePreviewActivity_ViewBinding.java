/*
 * Looks up each of NinePreviewActivity's nine bound view fields in the given root view and clears
 * them again on unbind. Every lookup is required: the Utils helpers throw, naming the field, when
 * an id is missing, and the AsType variant also checks the view's class.
 */
package com.dorrotra.camerascanner.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;
import com.dorrotra.camerascanner.view.AppRecyclerView;
import com.dorrotra.camerascanner.view.TopBar;

public class NinePreviewActivity_ViewBinding implements Unbinder {
  private NinePreviewActivity target;

  /**
   * Assigns the fields directly, so each one must stay non-private in the activity.
   */
  public NinePreviewActivity_ViewBinding(NinePreviewActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pre_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mEdit = Utils.findRequiredView(source, R.id.edit_pre, "field 'mEdit'");
    target.mOCR = Utils.findRequiredView(source, R.id.ocr_pre, "field 'mOCR'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.delete_preview, "field 'mDeleteView'");
    target.mWhichPage = Utils.findRequiredViewAsType(source, R.id.which_page, "field 'mWhichPage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pre_listview, "field 'mListView'", AppRecyclerView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
    target.mOcrLoadingView = Utils.findRequiredView(source, R.id.ocr_loading, "field 'mOcrLoadingView'");
    target.mOcrLoadingLayout = Utils.findRequiredView(source, R.id.ocr_loading_layout, "field 'mOcrLoadingLayout'");
  }

  @Override
  public void unbind() {
    NinePreviewActivity target = this.target;
    // unbind works only once: the first call clears target, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mEdit = null;
    target.mOCR = null;
    target.mDeleteView = null;
    target.mWhichPage = null;
    target.mListView = null;
    target.mTopBar = null;
    target.mOcrLoadingView = null;
    target.mOcrLoadingLayout = null;
  }
}
