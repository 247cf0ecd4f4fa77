/*
 * Captures the header's height on the first layout where it is nonzero, stores it in the base view
 * and scrolls the base view's header by that height, shifting its content up.
 */
package com.quararia.travel.view;

import android.view.View;
import android.view.ViewTreeObserver;

final class PullRefreshHeaderLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final PullRefreshBaseView view;
  private final View headerView;

  PullRefreshHeaderLayoutListener(PullRefreshBaseView view, View headerView)
  {
    this.view = view;
    this.headerView = headerView;
  }

  public final void onGlobalLayout()
  {
    // The zero check means only the first nonzero height is kept; later layouts change nothing.
    if ((this.view.headerHeight == 0) && (this.headerView.getHeight() != 0))
    {
      this.view.headerHeight = this.headerView.getHeight();
      this.view.headerView.scrollTo(0, this.view.headerHeight);
    }
  }
}
