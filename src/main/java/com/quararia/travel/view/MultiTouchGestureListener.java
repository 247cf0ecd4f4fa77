package com.quararia.travel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double-tap zoom, fling and one-finger pan for the touch image view. Multi-pointer events and
 * active pinches return false here.
 */
final class MultiTouchGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final MultiTouchImageView view;

  MultiTouchGestureListener(MultiTouchImageView paramMultiTouchImageView)
  {
    this.view = paramMultiTouchImageView;
  }

  public final boolean onDoubleTap(MotionEvent paramMotionEvent)
  {
    float f1 = this.view.getScale();
    float f2 = this.view.postTranslateImage(f1, this.view.getMaxScale());
    // The double-tap target is clamped to [0.9, computeMaxScale()] before the zoom animation
    // starts.
    this.view.scale = Math.min(this.view.computeMaxScale(), Math.max(f2, 0.9F));
    this.view.startZoomAnimation(this.view.scale, paramMotionEvent.getX(), paramMotionEvent.getY());
    this.view.invalidate();
    return super.onDoubleTap(paramMotionEvent);
  }

  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    if ((paramMotionEvent1.getPointerCount() > 1) || (paramMotionEvent2.getPointerCount() > 1) || (this.view.scaleGestureDetector.isInProgress()))
      return false;
    float f1 = paramMotionEvent2.getX() - paramMotionEvent1.getX();
    float f2 = paramMotionEvent2.getY() - paramMotionEvent1.getY();
    // Only flings faster than 800 px/s on either axis animate, and they travel half the finger's
    // displacement.
    if ((Math.abs(paramFloat1) > 800.0F) || (Math.abs(paramFloat2) > 800.0F))
    {
      this.view.startFling(f1 / 2.0F, f2 / 2.0F);
      this.view.invalidate();
    }
    return super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
  }

  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    if ((paramMotionEvent1 == null) || (paramMotionEvent2 == null) || (paramMotionEvent1.getPointerCount() > 1) || (paramMotionEvent2.getPointerCount() > 1) || (this.view.scaleGestureDetector.isInProgress()))
      return false;
    // At exactly scale 1 the image is not panned.
    if (this.view.getScale() == 1.0F) {
      return false;
    }
    this.view.panBy(-paramFloat1, -paramFloat2);
    this.view.invalidate();
    return super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
  }
}
