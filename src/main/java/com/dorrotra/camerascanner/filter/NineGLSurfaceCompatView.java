/*
 * A GLSurfaceView that measures itself to the aspect ratio of the image size given through
 * setImageSize, scaled to fit the size the parent offers minus padding.
 */
package com.dorrotra.camerascanner.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;

public class NineGLSurfaceCompatView extends GLSurfaceView {
  private int imageWidth = 0, imageHeight = 0;

  public NineGLSurfaceCompatView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageSize(int width, int height) {
    this.imageWidth = width;
    this.imageHeight = height;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    // take into account the padding
    int maxWidth = imageWidth;
    int maxHeight = imageHeight;
    int maxWidthWithPadding = desiredWidth - getPaddingLeft() - getPaddingRight();
    int maxHeightWithPadding = desiredHeight - getPaddingTop() - getPaddingBottom();

    // adjust the image dimensions to fit the padded box
    float tW = (float) maxWidthWithPadding / (float) maxWidth;
    float tH = (float) maxHeightWithPadding / (float) maxHeight;
    float t = Math.min(tW, tH);
    int newW = (int) Math.ceil(((float) maxWidthWithPadding - ((float) maxWidthWithPadding - t * (float) maxWidth)));
    int newH = (int) Math.ceil(((float) maxHeightWithPadding - ((float) maxHeightWithPadding - t * (float) maxHeight)));

    // Before setImageSize both image sizes are 0, so the divisions give Infinity or NaN, newW and
    // newH cast to 0, and the normal GLSurfaceView measure is used.
    if (newW != 0 && newH != 0) {
      setMeasuredDimension(newW, newH);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
