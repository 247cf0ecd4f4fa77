/*
 * Animates a zoom over a fixed 200 ms: each run sets the scale linearly from the start time around
 * a fixed pivot through the view's zoomTo. It then reposts itself on the view's handler until the
 * duration has passed.
 */
package com.quararia.travel.view;

final class AnimateZoomRunnable
  implements Runnable
{
  private final float duration;
  private final long startTime;
  private final float startValue;
  private final float speed;
  private final float pivotX;
  private final float pivotY;
  final ImageViewTouchBaseView view;

  AnimateZoomRunnable(ImageViewTouchBaseView view, long startTime, float startValue, float speed, float pivotX, float pivotY)
  {
    this.view = view;
    this.duration = 200.0F;
    this.startTime = startTime;
    this.startValue = startValue;
    this.speed = speed;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
  }

  public final void run()
  {
    long now = System.currentTimeMillis();
    // Capping elapsed at the duration makes the final frame use exactly 200; e.g. start 1.0 and
    // speed 0.005 end at 2.0 even if that frame runs late.
    float elapsed = Math.min(this.duration, (float)(now - this.startTime));
    float scale = this.startValue + this.speed * elapsed;
    this.view.zoomTo(scale, this.pivotX, this.pivotY);
    if (elapsed < this.duration)
      this.view.handler.post(this);
  }
}
