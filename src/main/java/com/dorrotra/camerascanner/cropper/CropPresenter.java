/*
 * Runs the image work behind the crop screen. It loads a picture. It also writes a cropped picture
 * as a JPEG named crop_ plus the file name of the doc's originPath, in the image folder, and then
 * sets doc.cropPath. loadImage and saveImage decode or crop on an RxJava io thread and report on
 * the main thread. cropImage instead hands a callback to the fragment's animated crop and writes
 * the file when the last frame arrives. Results reach the view through onImageLoaded, onCropDone
 * or onSaveDone, with null standing for failure.
 */
package com.dorrotra.camerascanner.cropper;

import android.graphics.Bitmap;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropPresenter implements CropContract.Presenter {
    private final CropContract.View view;

    /**
     * The presenter registers itself with the view here, so the view's presenter is set as soon as
     * this object exists.
     */
    public CropPresenter(CropContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void cropImage(final CropImageView cropImageView, final Doc doc, final int rotation) {
        // Does nothing unless cropImageView.canRightCrop() is true. It casts view to NineCropperFragment, so
        // only that view works here. The callback gets every animation frame; only the complete
        // one is turned and written.
        if (cropImageView.canRightCrop()) {
            final NineCropperFragment fragment = (NineCropperFragment) view;
            fragment.mCropView.setCanDrawPL(false);
            fragment.onSmartCropRequest(new SmartCropper.CropCallback() {
                @Override
                public void onCropped(Bitmap bitmap, boolean complete) {
                    // Each frame, partial or complete, is shown in the crop view. This runs on the
                    // main thread because the fragment observes its frames there, so the JPEG
                    // write below runs on the main thread too.
                    fragment.mCropView.setImageBitmap(bitmap);
                    if (complete) {
                        // This is the view's own angle plus the caller's extra rotation. For
                        // example, a view at 90 with rotation 0 gives 90, and a total of 0 skips
                        // the rotate step.
                        int totalRotation = cropImageView.getRotateAngle() + rotation;
                        Logger.debug("NineCropperPresenter", "rotate:" + totalRotation);
                        Bitmap outBitmap = bitmap;
                        if (totalRotation != 0) {
                            Bitmap src = Bitmap.createBitmap(outBitmap);
                            outBitmap = BitmapUtils.rotateBitmap(src, totalRotation);
                        }

                        // The output name depends only on originPath, so cropping the same doc
                        // again writes over the earlier crop_ file.
                        String outName = FileUtils.getFileName(doc.originPath);

                        File outFile = new File(FileUtils.getImageDir(), "crop_" + outName);
                        try {
                            FileOutputStream out = new FileOutputStream(outFile);
                            try {
                                // compress swallows the stream's write errors (a full disk) and returns false.
                                if (!outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                    throw new IOException("Cannot write " + outFile);
                                }
                                out.flush();
                            } finally {
                                // Closing in finally releases the file even when compress fails
                                // and the IOException is thrown.
                                out.close();
                            }

                            // cropPath is set only after a full write, so a failed write leaves
                            // the doc's earlier cropPath as it was.
                            doc.cropPath = outFile.getAbsolutePath();
                            view.onCropDone(doc);
                        } catch (IOException e) {
                            Logger.error("NineCropperPresenter", e);
                            view.onCropDone(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadImage(final String path) {
        // The decode runs on an io thread and the result is handed to the view on the main thread.
        // A decode failure arrives as an error and becomes a null bitmap.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                decodeBitmap(path, emitter);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                       @Override
                       public void accept(Object o) {
                           onBitmapLoaded((Bitmap) o);
                       }

                       public void onBitmapLoaded(Bitmap bitmap) {
                           view.onImageLoaded(bitmap);
                       }
                   }, new Consumer<Throwable>() {
                       @Override
                       public void accept(Throwable throwable) {
                           onLoadError(throwable);
                       }
                   }
                );
    }

    /**
     * Decodes with the 1080 argument and applies the EXIF rotation. If decoding fails, onLoadError
     * reports null to onImageLoaded.
     */
    private static void decodeBitmap(String path, ObservableEmitter<Object> emitter) {
        Bitmap origin = BitmapUtils.decodeBitmap(path, 1080);
        if (origin != null) {
            Logger.debug("NineCropperPresenter", "originBitmap height：" + origin.getHeight() + "\n width:" + origin.getWidth());

            int rotate = BitmapUtils.getExifOrientation(path);
            Bitmap outBitmap = null;
            // A zero EXIF rotation skips the rotate step, and the decoded bitmap is emitted as is.
            if (rotate != 0) {
                outBitmap = BitmapUtils.rotateBitmap(origin, rotate);
            }
            // The decoded bitmap is recycled only when rotateBitmap gave a new one. If rotation
            // yields null, the unrotated bitmap is emitted instead.
            if (outBitmap != null) {
                origin.recycle();
            }

            emitter.onNext(outBitmap != null ? outBitmap : origin);
        } else {
            emitter.onError(new Throwable());
        }
        // After onError the emitter ignores this onComplete, so it only ends the stream on
        // success.
        emitter.onComplete();
    }

    private void onLoadError(Throwable throwable) {
        view.onImageLoaded(null);
    }

    @Override
    public void saveImage(final CropImageView cropImageView, final Doc doc, final int rotation) {
        // The threading is the same as in loadImage: crop and write on an io thread, result on the
        // main thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                cropAndSave(cropImageView, rotation, doc, emitter);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                       @Override
                       public void accept(Object o) {
                           onDocSaved((Doc) o);
                       }

                       public void onDocSaved(Doc doc) {
                           view.onSaveDone(doc);
                       }
                   }, new Consumer<Throwable>() {
                       @Override
                       public void accept(Throwable throwable) {
                           onSaveError(throwable);

                       }
                   }
                );
    }

    /**
     * Emits the saved doc, or an error that onSaveError reports as a null doc, on the subscribe
     * thread; the view hears of it on the main thread.
     */
    private void cropAndSave(CropImageView cropImageView, int rotation, Doc doc, ObservableEmitter<Object> e) {
        // If the view cannot crop, only onComplete is emitted. The view then gets neither a saved
        // doc nor a null, and onSaveDone is not called.
        if (cropImageView.canRightCrop()) {
            Bitmap outBitmap = cropImageView.crop();
            int totalRotation = cropImageView.getRotateAngle() + rotation;
            Logger.debug("NineCropperPresenter", "rotate:" + totalRotation);
            if (totalRotation != 0) {
                // Unlike cropImage, the cropped bitmap is rotated directly. For example, a view
                // turned to 270 with rotation 0 gives totalRotation 270.
                outBitmap = BitmapUtils.rotateBitmap(outBitmap, totalRotation);
            }

            String outName = FileUtils.getFileName(doc.originPath);

            // save cropped bitmap
            File outFile = new File(FileUtils.getImageDir(), "crop_" + outName);
            try {
                FileOutputStream out = new FileOutputStream(outFile);
                try {
                    // compress swallows the stream's write errors (a full disk) and returns false.
                    if (!outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("Cannot write " + outFile);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
                // The bitmap is recycled only after a successful write; on failure it is not
                // recycled here.
                outBitmap.recycle();

                doc.cropPath = outFile.getAbsolutePath();
                // The doc is emitted with cropPath already set, so the main-thread subscriber
                // passes it to onSaveDone.
                e.onNext(doc);
            } catch (IOException e1) {
                Logger.error("NineCropperPresenter", e1);
                e.onError(e1);
            }
        }
        e.onComplete();
    }

    /**
     * Any error from cropAndSave, such as the IOException above, reaches the view as a null doc.
     * NineCropperFragment shows that as a crop_failed toast.
     */
    private void onSaveError(Throwable throwable) {
        view.onSaveDone(null);
    }
}
