package com.quararia.travel.view;

import android.graphics.Bitmap;

/**
 * Reapplies the bitmap with the rotation it was given, passing the reset flag through.
 */
final class ImageRotateRunnable implements Runnable
{
  final ImageViewTouchBaseView view;
  private final Bitmap bitmap;
  private final int rotation;
  private final boolean resetFlag;

  ImageRotateRunnable(ImageViewTouchBaseView paramImageViewTouchBase, Bitmap paramBitmap, int paramInt, boolean paramBoolean)
  {
    this.view = paramImageViewTouchBase;
    this.bitmap = paramBitmap;
    this.rotation = paramInt;
    this.resetFlag = paramBoolean;
  }

  public final void run()
  {
    this.view.setImageRotateBitmapReset(this.bitmap, this.rotation, this.resetFlag);
  }
}
