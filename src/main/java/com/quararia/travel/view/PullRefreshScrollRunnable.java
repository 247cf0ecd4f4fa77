package com.quararia.travel.view;

final class PullRefreshScrollRunnable
  implements Runnable
{
  final PullRefreshBaseView view;

  PullRefreshScrollRunnable(PullRefreshBaseView paramPullRefreshBaseView)
  {
    this.view = paramPullRefreshBaseView;
  }

  /**
   * Animates the list's scroll offset back to 0 from either direction over scrollDuration; nothing
   * starts when it is already 0.
   */
  public final void run()
  {
    int i = this.view.listView.getScrollY();
    if (i < 0)
      this.view.scroller.startScroll(0, i, 0, Math.abs(i), this.view.scrollDuration);
    if (i > 0)
      this.view.scroller.startScroll(0, i, 0, -i, this.view.scrollDuration);
    this.view.invalidate();
  }
}
