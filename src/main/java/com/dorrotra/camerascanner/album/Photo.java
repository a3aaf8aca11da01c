/*
 * A picked image path; order is its 1-based pick number, 0 when unpicked.
 */
package com.dorrotra.camerascanner.album;

public class Photo {
    public String path;
    public boolean selected = false;
    public int order = 0;

    public Photo(String path) {
        this.path = path;
    }
}
