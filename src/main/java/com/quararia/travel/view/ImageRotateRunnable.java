package com.quararia.travel.view;

import android.graphics.Bitmap;

/**
 * Reapplies the bitmap with the view's rotation as it is at run time, not when posted, passing the
 * reset flag through.
 */
final class ImageRotateRunnable implements Runnable
{
  final ImageViewTouchBaseView view;
  private final Bitmap bitmap;
  private final boolean resetFlag;

  ImageRotateRunnable(ImageViewTouchBaseView paramImageViewTouchBase, Bitmap paramBitmap, boolean paramBoolean)
  {
    this.view = paramImageViewTouchBase;
    this.bitmap = paramBitmap;
    this.resetFlag = paramBoolean;
  }

  public final void run()
  {
    this.view.setImageRotateBitmapReset(this.bitmap, this.view.rotation, this.resetFlag);
  }
}
