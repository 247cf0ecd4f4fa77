/*
 * A BitmapDrawable that counts how many callers display it and how many are loading it. Once both
 * counts are zero or below, it recycles its bitmap on a new thread, unless the bitmap is null or
 * already recycled.
 */
package com.quararia.travel.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class RecyclingBitmapDrawable extends BitmapDrawable
{
  private int displayCount = 0;
  private int loadingCount = 0;

  public RecyclingBitmapDrawable(Resources res, Bitmap bitmap)
  {
    super(res, bitmap);
  }

  private void recycleIfUnused()
  {
    // A positive count in either field means the bitmap is still in use, so it is kept.
    if ((this.loadingCount > 0) || (this.displayCount > 0))
      return;
    // The check runs inside the caller's synchronized block, so a count change can't slip in
    // between the test and the recycle.
    Bitmap bitmap = getBitmap();
    if ((bitmap != null) && (!bitmap.isRecycled()))
      new Thread(new BitmapRecycleRunnable(this, bitmap)).start();
  }

  public final void setDisplayed(boolean displayed)
  {
    synchronized (this)
    {
      if (displayed)
        this.displayCount += 1;
      else
        this.displayCount -= 1;
      // More false calls than true calls drive the count below zero; recycling is still attempted,
      // but a later true call starts from that negative value.
      if (this.displayCount <= 0)
        recycleIfUnused();
    }
  }

  public final void setLoading(boolean loading)
  {
    synchronized (this)
    {
      if (loading)
        this.loadingCount += 1;
      else
        this.loadingCount -= 1;
      if (this.loadingCount <= 0)
        recycleIfUnused();
    }
  }
}
