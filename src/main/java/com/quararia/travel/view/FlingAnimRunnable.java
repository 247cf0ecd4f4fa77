/*
 * Animates a fling pan over 100 ms with a cubic ease-out: each run computes the total offset
 * reached so far, pans the view by only the change since the previous run, and reposts itself
 * until the duration ends.
 */
package com.quararia.travel.view;

final class FlingAnimRunnable
  implements Runnable
{
  private final float duration;
  private final long startTime;
  private final float distanceX;
  private final float distanceY;
  float lastX;
  float lastY;
  final ImageViewTouchBaseView view;

  FlingAnimRunnable(ImageViewTouchBaseView view, long startTime, float distanceX, float distanceY)
  {
    this.view = view;
    this.duration = 100.0F;
    this.startTime = startTime;
    this.distanceX = distanceX;
    this.distanceY = distanceY;
    this.lastX = 0.0F;
    this.lastY = 0.0F;
  }

  public final void run()
  {
    long now = System.currentTimeMillis();
    float elapsed = Math.min(this.duration, (float)(now - this.startTime));
    // cubic ease-out of the elapsed fraction
    float t = elapsed / this.duration - 1.0F;
    // t runs from -1 to 0, so t³+1 rises from 0 to 1, fastest at first; at half time t = -0.5
    // gives 0.875 of the distance.
    float x = this.distanceX * (t * t * t + 1.0F);
    float y = this.distanceY * (t * t * t + 1.0F);
    // lastX and lastY hold the offset already applied, so passing differences keeps the summed
    // pans equal to the full distance.
    this.view.panClamped(x - this.lastX, y - this.lastY);
    this.lastX = x;
    this.lastY = y;
    if (elapsed < this.duration)
      this.view.handler.post(this);
  }
}
