/*
 * Captures the footer's height on the first layout where it is nonzero, stores it in the base view
 * and scrolls the base view's footer by minus that height, shifting its content down.
 */
package com.quararia.travel.view;

import android.view.View;
import android.view.ViewTreeObserver;

final class PullRefreshFooterLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final PullRefreshBaseView view;
  private final View footerView;

  PullRefreshFooterLayoutListener(PullRefreshBaseView view, View footerView)
  {
    this.view = view;
    this.footerView = footerView;
  }

  public final void onGlobalLayout()
  {
    // The zero check means only the first nonzero height is kept; later layouts change nothing.
    if ((this.view.footerHeight == 0) && (this.footerView.getHeight() != 0))
    {
      this.view.footerHeight = this.footerView.getHeight();
      this.view.footerView.scrollTo(0, -this.view.footerHeight);
    }
  }
}
