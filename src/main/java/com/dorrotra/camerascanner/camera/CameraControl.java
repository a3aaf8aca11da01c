/*
 * Camera actions a host screen drives: capture, flash mode, picture delivery and a loading
 * indicator.
 */
package com.dorrotra.camerascanner.camera;

interface CameraControl {
  void takePicture();

  void setFlash(int value);

  void setPictureCallback(PictureCallback callback);

  void showLoading();

  void hideLoading();
}
