/*
 * Writes the picture bytes it receives to a named .jpg file in the picture directory and tells its
 * provider the result. Construction registers the saver with the provider, which then calls
 * onPicture. The write runs inside an RxJava observable and ends in onSaved with the file path, or
 * with null when the file could not be written.
 */
package com.dorrotra.camerascanner.camera;

import android.util.Log;

import com.dorrotra.camerascanner.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PictureSaver implements PictureApi.PictureListener {
    private final PictureApi.PictureProvider provider;
    private final String tag = getClass().getSimpleName();

    public PictureSaver(final PictureApi.PictureProvider provider) {
        this.provider = provider;
        // The provider receives this saver through setPresenter, so it can pass pictures to
        // onPicture.
        provider.setPresenter(this);
    }

    @Override
    public void onPicture(final byte[] data, final String name) {
        // write on a background thread, report the result on the main thread
        Observable.create((ObservableOnSubscribe<String>) emitter -> saveToFile(name, data, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(path -> notifySaved(path), err -> notifyError(err));
    }

    private void saveToFile(String name, byte[] data, ObservableEmitter<String> emitter) {
        File dir = FileUtils.getPictureDir();
        // For example, the name scan1 gives scan1.jpg in the picture directory; an older file with
        // that name is deleted first, so it is replaced.
        File file = new File(dir, name + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (IOException e) {
            Log.w(tag, "Cannot write to " + file, e);
            // A partly written picture is not kept, so the failure is reported below.
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
            if (file.exists()) {
                Log.d(tag, "file path:" + file.getAbsolutePath() + "\n file exist:" + file.exists());
            }
        }
        // Success is judged by the file existing after the write, since a failed write deletes it.
        if (file.exists()) {
            emitter.onNext(file.getAbsolutePath());
        } else {
            emitter.onError(new Throwable());
        }
    }

    private void notifySaved(final String path) {
        provider.onSaved(path);
    }

    private void notifyError(Throwable err) {
        // Any error reaches the provider as a null path, so onSaved must handle null.
        provider.onSaved(null);
    }

}
