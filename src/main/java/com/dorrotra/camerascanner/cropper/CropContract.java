package com.dorrotra.camerascanner.cropper;

import android.graphics.Bitmap;

import com.dorrotra.camerascanner.base.Callback;
import com.dorrotra.camerascanner.comom.Doc;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Contract between the crop fragment and CropPresenter. A null Doc or Bitmap passed to a View
 * callback signals failure.
 */
public interface CropContract {
    interface View extends Callback<Presenter> {
        void onCropDone(Doc doc);

        void onSaveDone(Doc doc);

        void onImageLoaded(Bitmap bitmap);
    }

    interface Presenter {
        void loadImage(String imagePath);

        void cropImage(CropImageView cropImageView, Doc doc, int rotation);

        void saveImage(CropImageView mCropView, Doc doc, int rotation);
    }
}
