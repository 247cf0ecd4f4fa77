/*
 * Starts the base view's scroller to bring the list's vertical scroll back to zero from either
 * side over scrollDuration, then invalidates so the scroll is drawn.
 */
package com.quararia.travel.view;

final class PullRefreshScrollRunnable
  implements Runnable
{
  final PullRefreshBaseView view;

  PullRefreshScrollRunnable(PullRefreshBaseView view)
  {
    this.view = view;
  }

  public final void run()
  {
    int scrollY = this.view.listView.getScrollY();
    // e.g. scrollY -60 scrolls by +60 and 60 by -60; at 0 no scroll starts.
    if (scrollY < 0)
      this.view.scroller.startScroll(0, scrollY, 0, Math.abs(scrollY), this.view.scrollDuration);
    if (scrollY > 0)
      this.view.scroller.startScroll(0, scrollY, 0, -scrollY, this.view.scrollDuration);
    this.view.invalidate();
  }
}
