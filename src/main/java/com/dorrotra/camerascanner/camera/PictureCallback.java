/*
 * Receives the bytes of each captured picture from the camera fragment.
 */
package com.dorrotra.camerascanner.camera;

public interface PictureCallback {
  void onPictureTaken(byte[] data);
}
