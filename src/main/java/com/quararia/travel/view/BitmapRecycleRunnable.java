/*
 * Recycles one bitmap when run; RecyclingBitmapDrawable starts it on its own thread once the
 * drawable is no longer in use.
 */
package com.quararia.travel.view;

import android.graphics.Bitmap;

final class BitmapRecycleRunnable
  implements Runnable
{
  final RecyclingBitmapDrawable drawable;
  private final Bitmap bitmap;

  BitmapRecycleRunnable(RecyclingBitmapDrawable drawable, Bitmap bitmap)
  {
    this.drawable = drawable;
    this.bitmap = bitmap;
  }

  public final void run()
  {
    this.bitmap.recycle();
  }
}
