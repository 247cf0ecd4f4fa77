package com.quararia.travel.view;

/**
 * Pans a total distance over 100 ms with cubic ease-out, reposting itself until done.
 */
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

  FlingAnimRunnable(ImageViewTouchBaseView paramImageViewTouchBase, long paramLong, float paramFloat1, float paramFloat2)
  {
    this.view = paramImageViewTouchBase;
    this.duration = 100.0F;
    this.startTime = paramLong;
    this.distanceX = paramFloat1;
    this.distanceY = paramFloat2;
    this.lastX = 0.0F;
    this.lastY = 0.0F;
  }

  public final void run()
  {
    long l = System.currentTimeMillis();
    float f1 = Math.min(this.duration, (float)(l - this.startTime));
    // cubic ease-out of the elapsed fraction
    float t = f1 / this.duration - 1.0F;
    float f2 = this.distanceX * (t * t * t + 1.0F);
    float f3 = this.distanceY * (t * t * t + 1.0F);
    // Only the step since the last frame is applied. At 50 ms the eased factor is 1 - 0.125 =
    // 0.875; at 100 ms it is 1, giving the full distance.
    this.view.panClamped(f2 - this.lastX, f3 - this.lastY);
    this.lastX = f2;
    this.lastY = f3;
    if (f1 < this.duration)
      this.view.handler.post(this);
  }
}
