/*
 * Keeps ShowImageActivity in step with the pager. On each page change it stores the position and
 * the current diary, writes a one-based "n / count" title, and enables the previous, next and
 * travel buttons by position and diary.
 */
package com.quararia.travel;

import android.support.v4.view.ViewPager;

final class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
  final ShowImageActivity activity;
  
  ImagePageChangeListener(ShowImageActivity activity) {
    this.activity = activity;
  }

  public final void onPageScrollStateChanged(int state) {}

  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  public final void onPageSelected(int position) {
    this.activity.position = position;
    this.activity.titleView.setText((position + 1) + " / " + this.activity.count);
    // With count 5, position 0 shows "1 / 5" and disables previous, and position 4 disables next;
    // with count 1, both stay disabled.
    if (position == 0)
      this.activity.previousButton.setEnabled(false);
    else
      this.activity.previousButton.setEnabled(true);
    if (position == this.activity.count - 1)
      this.activity.nextButton.setEnabled(false);
    else
      this.activity.nextButton.setEnabled(true);
    // Travel is disabled only for diaries whose travelname is exactly "新鲜事".
    if (this.activity.diaries.get(position).travelname.equals("新鲜事"))
      this.activity.travelButton.setEnabled(false);
    else
      this.activity.travelButton.setEnabled(true);
    this.activity.diary = this.activity.diaries.get(position);
  }
}
