/*
 * Holds one image folder: name, absolute path and file names in display order, from which
 * loadPhotos builds one Photo per file.
 */
package com.dorrotra.camerascanner.album;

import java.util.ArrayList;
import java.util.List;

public class Album {
    public String name;
    public String path;
    public List<String> fileNames;
    public List<Photo> photos;

    public Album(String name, String path) {
        this.name = name;
        this.path = path;
        this.fileNames = new ArrayList<>();
        this.photos = new ArrayList<>();
    }

    /**
     * Rebuilds photos from scratch, so earlier Photo objects and their pick state are dropped;
     * each path joins folder and file name.
     */
    public void loadPhotos() {
        if (this.fileNames == null) {
            return;
        }

        if (this.photos != null) {
            this.photos.clear();
            for (String fileName : this.fileNames) {
                this.photos.add(new Photo(this.path + "/" + fileName));
            }
        }
    }
}
