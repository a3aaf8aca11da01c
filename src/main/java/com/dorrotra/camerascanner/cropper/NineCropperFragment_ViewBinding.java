/*
 * Binds the fragment's three views by id from the inflated layout. It fails with an error naming
 * the field if a required view is missing or, for the crop and trim views, of the wrong type.
 * unbind clears those fields and drops the target; a second unbind throws IllegalStateException
 * because the target is already null.
 */
package com.dorrotra.camerascanner.cropper;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrotra.camerascanner.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class NineCropperFragment_ViewBinding implements Unbinder {
    private NineCropperFragment target;

    public NineCropperFragment_ViewBinding(NineCropperFragment target, View source) {
        this.target = target;
        target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_iv, "field 'mCropView'", CropImageView.class);
        target.mCropTrim = Utils.findRequiredViewAsType(source, R.id.enlarge_size, "field 'mCropTrim'", ImageView.class);
        target.mCropRotate = Utils.findRequiredView(source, R.id.rotate_img, "field 'mCropRotate'");
    }

    @Override
    public void unbind() {
        NineCropperFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mCropView = null;
            target.mCropTrim = null;
            target.mCropRotate = null;
        }
    }
}
