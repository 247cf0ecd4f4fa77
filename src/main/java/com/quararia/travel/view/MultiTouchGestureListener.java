/*
 * Turns single-finger gestures on a MultiTouchImageView into zoom and pan: a double tap animates
 * to a new clamped scale around the tap point, a fast fling starts a pan animation over half the
 * finger's travel, and a scroll pans directly. Fling and scroll are ignored while more than one
 * pointer is down or a pinch is in progress.
 */
package com.quararia.travel.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MultiTouchGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final MultiTouchImageView view;

  MultiTouchGestureListener(MultiTouchImageView view)
  {
    this.view = view;
  }

  public final boolean onDoubleTap(MotionEvent e)
  {
    float scale = this.view.getScale();
    float target = this.view.doubleTapScale(scale, this.view.getMaxScale());
    // The target is clamped between 0.9 and computeMaxScale and kept in the view's scale field,
    // which the pinch listener multiplies next.
    this.view.scale = Math.min(this.view.computeMaxScale(), Math.max(target, 0.9F));
    this.view.startZoomAnimation(this.view.scale, e.getX(), e.getY());
    this.view.invalidate();
    return super.onDoubleTap(e);
  }

  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    if ((e1.getPointerCount() > 1) || (e2.getPointerCount() > 1) || (this.view.scaleGestureDetector.isInProgress()))
      return false;
    float dx = e2.getX() - e1.getX();
    float dy = e2.getY() - e1.getY();
    // Only flings faster than 800 pixels per second on either axis pan; e.g. a 200-pixel drag at
    // velocity 1000 pans by 100.
    if ((Math.abs(velocityX) > 800.0F) || (Math.abs(velocityY) > 800.0F))
    {
      this.view.startFling(dx / 2.0F, dy / 2.0F);
      this.view.invalidate();
    }
    return super.onFling(e1, e2, velocityX, velocityY);
  }

  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    if ((e1 == null) || (e2 == null) || (e1.getPointerCount() > 1) || (e2.getPointerCount() > 1) || (this.view.scaleGestureDetector.isInProgress()))
      return false;
    // At a scale of exactly 1.0 the scroll is reported as unhandled and the image does not move.
    if (this.view.getScale() == 1.0F) {
      return false;
    }
    // The detector's distance is the previous point minus the current one, so negating it moves
    // the image with the finger.
    this.view.panBy(-distanceX, -distanceY);
    this.view.invalidate();
    return super.onScroll(e1, e2, distanceX, distanceY);
  }
}
