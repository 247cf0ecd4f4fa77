/*
 * Applies pinch gestures: each scale event multiplies the view's stored scale by the detector's
 * factor, clamps it between 0.9 and getMaxScale, zooms around the pinch focus and stores the
 * clamped value back.
 */
package com.quararia.travel.view;

import android.view.ScaleGestureDetector;

final class MultiTouchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
  final MultiTouchImageView view;

  MultiTouchScaleListener(MultiTouchImageView view)
  {
    this.view = view;
  }

  public final boolean onScale(ScaleGestureDetector detector)
  {
    // Starts from the stored scale field rather than getScale; e.g. 1.5 times a factor of 1.1
    // gives 1.65 before clamping.
    float scale = this.view.scale * detector.getScaleFactor();
    float clamped = Math.min(this.view.getMaxScale(), Math.max(scale, 0.9F));
    this.view.zoomTo(clamped, detector.getFocusX(), detector.getFocusY());
    this.view.scale = Math.min(this.view.getMaxScale(), Math.max(clamped, 0.9F));
    this.view.zoomDirection = 1;
    this.view.invalidate();
    return true;
  }
}
