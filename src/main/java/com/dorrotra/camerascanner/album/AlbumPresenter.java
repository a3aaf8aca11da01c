/*
 * Backs the album picker by loading image folders from the device media store off the main thread,
 * tracking which photos the user picked and in what order, and turning the picks into stored Doc
 * pages. loadAlbums hands albums to the view, which builds each album's Photo list; keepSelection
 * then swaps earlier picked Photo objects back in by path. selectPhoto and deselectPhoto keep
 * selectedPhotos and each photo's 1-based order in step and ask the view to redraw. saveAlbums
 * works on an IO thread and reports the saved list, empty on failure, on the main thread.
 */
package com.dorrotra.camerascanner.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.filter.FilterPrefab;
import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.DateUtils;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.lowagie.text.PageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumPresenter implements AlbumContract.Presenter {
    private final String tag = this.getClass().getSimpleName();
    private ImageFileFilter fileFilter = new ImageFileFilter();
    /**
     * Set by loadAlbums and cleared by detach; while false, a finished load is dropped instead of
     * reaching the view.
     */
    private boolean loading = false;
    private final AlbumContract.AlbumView view;

    /**
     * Picked photos in pick order; the entry at index i carries order i + 1.
     */
    private List<Photo> selectedPhotos;

    public AlbumPresenter(AlbumContract.AlbumView view) {
        this.view = view;
        // Registers with the view at construction, so the view already has a presenter when it
        // creates its adapter.
        this.view.setPresenter(this);
        selectedPhotos = new ArrayList<>();
    }

    @Override
    public void detach() {
        this.loading = false;
    }

    @Override
    public void selectPhoto(Photo photoSelected) {
        photoSelected.selected = true;

        selectedPhotos.add(photoSelected);
        // The order is the list size after adding, so the first pick gets 1 and a third pick gets
        // 3.
        photoSelected.order = selectedPhotos.size();

        view.refreshGallery();
    }

    @Override
    public void deselectPhoto(Photo photo) {
        // Once the matching entry is removed, each later entry has shifted down one place and its
        // order is rewritten from its new index. Example: picks A=1, B=2, C=3; deselecting B
        // removes index 1, then C, now at index 1, gets order 2.
        boolean matched = false;

        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (!matched) {
                Photo current = selectedPhotos.get(i);
                if (current.path.equals(photo.path)) {
                    photo.selected = false;
                    photo.order = 0;
                    matched = true;

                    // Removal goes by index, as photo may be an equal one loaded later. i-- keeps i
                    // on the entry that shifted into the freed slot.
                    selectedPhotos.remove(i);
                    i--;
                    continue;
                }
            } else {
                Photo following = selectedPhotos.get(i);
                following.order = i + 1;
            }
        }

        view.refreshGallery();
    }

    /**
     * Returns a new list holding the same Photo objects, so callers can't change the selection
     * list itself; filling it with nulls first gives it the size Collections.copy needs.
     */
    public List<Photo> getSelectedPhotos() {
        List<Photo> clone = new ArrayList<>(selectedPhotos.size());
        Collections.addAll(clone, new Photo[selectedPhotos.size()]);
        Collections.copy(clone, selectedPhotos);
        return clone;
    }

    /**
     * Makes one Doc per photo with a non-empty path that decodes, stores them all, then reports them
     * to the view.
     */
    public void saveAlbums(List<Photo> photos, Doc docBase, boolean isOcr) {
        Observable.create(new ObservableOnSubscribe<ArrayList<Doc>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Doc>> e) {
                if (photos == null || photos.size() < 1) {
                    // the emitter rejects null items, so nothing saved is reported as an empty list
                    e.onNext(new ArrayList<Doc>());
                    return;
                }

                ArrayList<Doc> albumSaved = new ArrayList<>();

                // Every doc of one save shares one timestamp and folder name, unless docBase is
                // given, in which case its createTime and folderName are reused.
                long timeNow = System.currentTimeMillis();
                String simpleDate = DateUtils.formatDate(timeNow);
                // Positions count down from now plus the photo count, so earlier photos get larger
                // values. Example: at time T with 3 photos they get T+3, T+2, T+1. A value is
                // taken before decoding, so a photo that fails to decode still uses one up.
                long position = System.currentTimeMillis() + photos.size();

                for (Photo photo : photos) {
                    if (TextUtils.isEmpty(photo.path)) {
                        continue;
                    }

                    Doc doc = new Doc();
                    doc.originPath = photo.path;

                    if (docBase == null) {
                        doc.createTime = timeNow;
                        doc.folderName = "doc " + simpleDate;
                    } else {
                        doc.createTime = docBase.createTime;
                        doc.folderName = docBase.folderName;
                    }

                    doc.setPosition(position--);
                    Bitmap bitmap;

                    Logger.debug(tag, "autoFilter:" + isOcr);
                    // With isOcr the image goes through FilterPrefab's automatic filter and its
                    // time is logged; otherwise it is only decoded, with the A3 page width in
                    // points as the size argument.
                    if(isOcr){
                        final long start = System.currentTimeMillis();
                        bitmap = FilterPrefab.autoFilterPath(MainApplication.getInstance(), doc.originPath);
                        final long end = System.currentTimeMillis();
                        Logger.debug(tag, "autoFilter each:" + (end - start));
                    }else{
                        bitmap = BitmapUtils.decodeBitmap(doc.originPath, (int)PageSize.A3.getRight());
                    }
                    if (bitmap == null) continue; // not a readable image: no page for it

                    // The count of docs saved so far is part of the name, so files from one save
                    // stay distinct even within the same millisecond.
                    File destFile = new File(FileUtils.getImageDir(), "crop_" + System.currentTimeMillis() + "_" + albumSaved.size() + ".jpg");
                    // The EXIF orientation is applied before saving so the stored crop is upright;
                    // without a rotation the decoded bitmap is saved as it is.
                    int rotateDegree = BitmapUtils.getExifOrientation(doc.originPath);
                    Bitmap rotated = rotateDegree != 0 ? BitmapUtils.rotateBitmap(bitmap, rotateDegree) : null;
                    FileUtils.saveBitmap(destFile, rotated == null ? bitmap : rotated);
                    // Both bitmaps are recycled only after saveBitmap has written the file.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (rotated != null) {
                        rotated.recycle();
                    }

                    // When no file was written, cropPath stays unset but the doc is still kept and
                    // stored.
                    if (destFile.exists()) {
                        Logger.debug(tag,"file exists");
                        doc.cropPath = destFile.getAbsolutePath();
                    }

                    albumSaved.add(doc);
                }

                // One batch insert for all docs, then a single emission carrying that same list.
                MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(albumSaved);
                e.onNext(albumSaved);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Doc>>() {
            @Override
            public void accept(ArrayList<Doc> albumSaved) {
                AlbumPresenter.this.view.onAlbumSaved(albumSaved);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Any failure during the save reaches the view as an empty list, which the view
                // treats as a failed save.
                Logger.error(tag, "saveAlbums", e);
                AlbumPresenter.this.view.onAlbumSaved(new ArrayList<Doc>());
            }
        });
    }

    @Override
    public void loadAlbums(Context context, AlbumContract.AlbumView callback) {
        // Set before the query starts, so the result is delivered unless detach runs first.
        this.loading = true;
        Observable.create(new ObservableOnSubscribe<List<Album>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Album>> e) {
                // The media store query and folder listing run on an IO thread; the result is
                // handled on the main thread.
                List<Album> albums = queryAlbums(context);

                e.onNext(albums);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Album>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(List<Album> albums) {
                onAlbumsLoaded(albums);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(tag, "loadAlbums", e);
                onAlbumsLoaded(new ArrayList<Album>());
            }

            @Override
            public void onComplete() {

            }

            public void onAlbumsLoaded(List<Album> albums) {
                // Results are dropped after detach or without a callback. showAlbums must come
                // first: it has each album build its Photo list, which keepSelection then edits in
                // place.
                if (loading && callback != null) {
                    callback.showAlbums(albums);
                    keepSelection(albums);
                }
            }
        });

    }

    /** A reload makes new Photo objects: the selected ones take their places again, by path. */
    private void keepSelection(List<Album> albums) {
        // Swapping in place means the grid shows the same Photo objects the user picked, with
        // their selected flag and order, and a later deselect still finds them by path.
        for (Album album : albums) {
            for (int i = 0; i < album.photos.size(); i++) {
                for (Photo selected : selectedPhotos) {
                    if (selected.path.equals(album.photos.get(i).path)) album.photos.set(i, selected);
                }
            }
        }
    }

    /**
     * Builds one Album per folder holding at least one JPEG, PNG, JPG or BMP image known to the
     * media store. Rows come newest DATE_TAKEN first, so folders appear in the order of their
     * newest image, except that a folder named Camera in any letter case goes first. File names
     * come from listing the folder itself, not from the query, and no Photo objects are built
     * here.
     */
    private List<Album> queryAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        Uri queryUri = Media.EXTERNAL_CONTENT_URI;
        String MIME_JPEG = "image/jpeg";
        String MIME_PNG = "image/png";
        String MIME_JPG = "image/jpg";
        String MIME_BMP = "image/bmp";
        String[] mimeTypes = {MIME_JPEG, MIME_PNG, MIME_JPG, MIME_BMP};
        Cursor cr = context.getContentResolver().query(queryUri, null, "mime_type=? or mime_type=? or mime_type=? or mime_type=?", mimeTypes, Media.DATE_TAKEN + " DESC");

        // No cursor means an empty album list.
        if (cr == null) return albums;

        List<String> folders = new ArrayList<>();
        while (cr.moveToNext()) {
            String filePath = cr.getString(cr.getColumnIndex(Media.DATA));
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile == null) continue;

            String albumPath = parentFile.getAbsolutePath();
            String albumName = parentFile.getName();

            // Later rows from a folder already seen are skipped; the folder is recorded before
            // listing, so one that can't be listed is also tried only once.
            if (folders.contains(albumPath)) continue;

            folders.add(albumPath);

            Album childAlbum = new Album(albumName, albumPath);

            File[] filesArray = parentFile.listFiles(this.fileFilter);
            // listFiles returns null when the folder can't be listed; that folder then gets no
            // album.
            if (filesArray == null) continue;

            List<File> dataSource = new ArrayList<>(filesArray.length);
            Collections.addAll(dataSource, filesArray);
            Collections.sort(dataSource, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return compareFiles(file1, file2);
                }

                // Sorts newest lastModified first: with file1 at 100 and file2 at 200 it returns
                // 1, putting file2 ahead. A pair with a null, missing, unreadable or non-file
                // entry compares as equal.
                public int compareFiles(File file1, File file2) {
                    if (file1 == null || file2 == null) {
                        return 0;
                    } else if (file1.exists() && file2.exists()) {
                        if (file1.canRead() && file2.canRead()) {
                            if (file1.isFile() && file2.isFile()) {
                                long modifyTime1 = file1.lastModified();
                                long modifyTime2 = file2.lastModified();
                                if (modifyTime1 == modifyTime2) {
                                    return 0;
                                }
                                return modifyTime2 > modifyTime1 ? 1 : -1;
                            } else {
                                return 0;
                            }
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }

                }

            });

            List<String> fileNames = new ArrayList<>();
            for (File sortedFile : dataSource) {
                fileNames.add(sortedFile.getName());
            }
            childAlbum.fileNames.addAll(fileNames);

            if (childAlbum.name.equalsIgnoreCase("Camera")) {
                albums.add(0, childAlbum);
            } else {
                albums.add(childAlbum);
            }
        }
        cr.close();
        return albums;
    }
}
