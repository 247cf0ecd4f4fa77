package com.quararia.travel.view;

/**
 * Linear zoom over 200 ms: scale = startValue + speed * elapsed ms, reposting itself until the
 * duration is reached.
 */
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

  AnimateZoomRunnable(ImageViewTouchBaseView paramImageViewTouchBase, long paramLong, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    this.view = paramImageViewTouchBase;
    this.duration = 200.0F;
    this.startTime = paramLong;
    this.startValue = paramFloat1;
    this.speed = paramFloat2;
    this.pivotX = paramFloat3;
    this.pivotY = paramFloat4;
  }

  public final void run()
  {
    long l = System.currentTimeMillis();
    // Elapsed time is capped, so the last frame lands exactly on startValue + speed * 200, e.g.
    // 1.0 + 0.005 * 200 = 2.0.
    float f1 = Math.min(this.duration, (float)(l - this.startTime));
    float f2 = this.startValue + this.speed * f1;
    this.view.zoomTo(f2, this.pivotX, this.pivotY);
    if (f1 < this.duration)
      this.view.handler.post(this);
  }
}
