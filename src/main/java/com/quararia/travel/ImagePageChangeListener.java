package com.quararia.travel;

import android.support.v4.view.ViewPager;

final class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
  final ShowImageActivity activity;
  
  ImagePageChangeListener(ShowImageActivity paramShowImageActivity) {
    this.activity = paramShowImageActivity;
  }

  public final void onPageScrollStateChanged(int paramInt) {}

  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {}

  public final void onPageSelected(int paramInt) {
    this.activity.position = paramInt;
    // The title is one-based. Page index 0 of 5 shows "1 / 5".
    this.activity.titleView.setText((paramInt + 1) + " / " + this.activity.count);
    // Previous is disabled on the first page, and next is disabled on the last page (count - 1).
    if (paramInt == 0)
      this.activity.previousButton.setEnabled(false);
    else
      this.activity.previousButton.setEnabled(true);
    if (paramInt == -1 + this.activity.count)
      this.activity.nextButton.setEnabled(false);
    else
      this.activity.nextButton.setEnabled(true);
    // Entries whose travelname is "新鲜事" disable the travel button.
    if (this.activity.diaries.get(paramInt).travelname.equals("新鲜事"))
      this.activity.travelButton.setEnabled(false);
    else
      this.activity.travelButton.setEnabled(true);
    // diary follows the shown page, so later actions apply to the visible image.
    this.activity.diary = this.activity.diaries.get(paramInt);
  }
}
