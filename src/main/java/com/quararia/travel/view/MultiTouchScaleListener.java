package com.quararia.travel.view;

import android.view.ScaleGestureDetector;

final class MultiTouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
  final MultiTouchImageView view;

  MultiTouchScaleListener(MultiTouchImageView paramMultiTouchImageView)
  {
    this.view = paramMultiTouchImageView;
  }

  /**
   * Pinch zoom about the focus point, clamped to [0.9, getMaxScale()]. The stored scale
   * accumulates, so each event multiplies onto the previous result.
   */
  public final boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
  {
    float f1 = this.view.scale * paramScaleGestureDetector.getScaleFactor();
    float f2 = Math.min(this.view.getMaxScale(), Math.max(f1, 0.9F));
    this.view.zoomTo(f2, paramScaleGestureDetector.getFocusX(), paramScaleGestureDetector.getFocusY());
    this.view.scale = Math.min(this.view.getMaxScale(), Math.max(f2, 0.9F));
    this.view.zoomDirection = 1;
    this.view.invalidate();
    return true;
  }
}
