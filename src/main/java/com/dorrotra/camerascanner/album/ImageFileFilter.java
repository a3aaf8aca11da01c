/*
 * Rejects anything that is not a plain file, then matches the lower-cased name against four image
 * extensions.
 */
package com.dorrotra.camerascanner.album;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts plain files that are jpg, jpeg, png or bmp images, by extension.
 */
public class ImageFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        // Locale.US keeps case folding fixed, so .JPG matches whatever the device locale is.
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp");
    }
}
