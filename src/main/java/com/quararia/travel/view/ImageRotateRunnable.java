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

  ImageRotateRunnable(ImageViewTouchBaseView view, Bitmap bitmap, int rotation, boolean resetFlag)
  {
    this.view = view;
    this.bitmap = bitmap;
    this.rotation = rotation;
    this.resetFlag = resetFlag;
  }

  public final void run()
  {
    this.view.setImageRotateBitmapReset(this.bitmap, this.rotation, this.resetFlag);
  }
}
