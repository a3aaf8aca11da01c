/*
 * Keeps the app's working folders under its internal files directory, creating each on first
 * request, and picks which stored picture stands for a page. The file helpers save bitmaps as
 * JPEG, delete paths and vet names typed by the user. Callers learn of failure from return values
 * or by checking the file.
 */
package com.dorrotra.camerascanner.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.comom.Doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's folders under its files dir, the picture a page shows, and file helpers.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Camera shots. */
    public static File getPictureDir() {
        return getDir("picture");
    }

    /** Cropped and imported pictures. */
    public static File getImageDir() {
        return getDir("image");
    }

    /** Edited pictures not yet saved to a page. */
    public static File getTempDir() {
        return getDir("temp");
    }

    /** Created PDF files. */
    public static File getPdfDir() {
        return getDir("pdf");
    }

    private static File getDir(String name) {
        // Every folder getter goes through here, so a returned folder has been asked into
        // existence and callers can write into it at once.
        File dir = new File(MainApplication.getAppContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The picture to show or export for a page: the edit in progress (tempPath) if there is one,
     * else the cropped picture, else the original.
     */
    public static String getImagePath(Doc doc) {
        // TextUtils.isEmpty treats null and "" alike, so an unset field falls through to the next
        // choice; e.g. no edit but a crop yields cropPath.
        if (!TextUtils.isEmpty(doc.tempPath)) {
            return doc.tempPath;
        }
        if (!TextUtils.isEmpty(doc.cropPath)) {
            return doc.cropPath;
        }
        return doc.originPath;
    }

    /** The last part of a path, e.g. "scan.jpg" for "/a/b/scan.jpg". */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Writes the bitmap as a JPEG. A null bitmap or a failed write leaves no file behind; callers
     * check the file.
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        // A null bitmap returns before the stream is opened, so no file is created.
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.error(TAG, "saveBitmap " + file, e);
            // The partial JPEG is removed so a later check of the file does not find a broken
            // picture.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        // Null or empty paths report false without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).delete();
    }

    public static void deleteFiles(List<String> paths) {
        // Results of single deletes are dropped; a missing file does not stop the rest.
        for (String path : paths) {
            deleteFile(path);
        }
    }

    /**
     * A name that can be a file name: not blank, not "." or "..", and none of the characters file
     * systems refuse.
     */
    public static boolean isValidFileName(String name) {
        // trim catches all-space names such as "   "; "." and ".." name folders, not files.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Values below 0x20 are control characters; e.g. "a:b" and "a/b" are refused, while
            // "scan 1" passes.
            if (c < 0x20 || "\\/:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
