/*
 * Connects NineSmartActivity's view fields to the views inside a given root by their ids, and
 * clears those fields again on unbind. Each lookup requires the view to exist with the expected
 * type; otherwise ButterKnife throws, naming the field in the message. After unbind the activity's
 * view fields are null, so nothing may use them past that point.
 */
package com.dorrotra.camerascanner.smart;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

public class NineSmartActivity_ViewBinding implements Unbinder {


    private NineSmartActivity target;

    public NineSmartActivity_ViewBinding(NineSmartActivity target, View source) {
        this.target = target;

        target.mLabelView = Utils.findRequiredViewAsType(source, R.id.smart_label, "field 'mLabelView'", EditText.class);
        target.mPicView = Utils.findRequiredViewAsType(source, R.id.smart_pic, "field 'mPicView'", ImageView.class);
        target.mSaveView = Utils.findRequiredViewAsType(source, R.id.smart_save, "field 'mSaveView'", ImageView.class);
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.smart_share, "field 'mShareView'", ImageView.class);
        target.mRePhotoView = Utils.findRequiredViewAsType(source, R.id.smart_re_photo, "field 'mRePhotoView'", ImageView.class);
        target.mCancelBackView = Utils.findRequiredViewAsType(source, R.id.smart_cancel_back, "field 'mCancelBackView'", ImageView.class);
        target.mLayout= Utils.findRequiredViewAsType(source, R.id.smart_group_view, "field 'mLayout'", ConstraintLayout.class);


    }

    @Override
    public void unbind() {
        NineSmartActivity target = this.target;
        // A second unbind throws, because the first call has already cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before its fields, so afterwards the binding keeps no reference to
        // the activity.
        this.target = null;

        target.mLabelView = null;
        target.mPicView = null;
        target.mSaveView = null;
        target.mShareView = null;
        target.mRePhotoView = null;
        target.mCancelBackView = null;
        target.mLayout = null;
    }
}
