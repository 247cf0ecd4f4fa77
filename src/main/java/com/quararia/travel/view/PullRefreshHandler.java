/*
 * Shows a refresh or load result in the pull-refresh list's header or footer. The message's what
 * selects failure (0), success (1) or end of list (-1), and for 0 and 1 a Boolean obj picks the
 * header when true or the footer when false. Each case hides the matching progress view and sets
 * the fail or success color and a fixed text.
 */
package com.quararia.travel.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PullRefreshHandler extends Handler
{
  final PullRefreshListView listView;

  PullRefreshHandler(PullRefreshListView listView)
  {
    this.listView = listView;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.what == 0)
    {
      // For what 0 and 1, obj must be a Boolean; a null or another type throws here.
      if (((Boolean)msg.obj).booleanValue())
      {
        // When the header or footer text view is null, the message is dropped without any change.
        if (this.listView.headerText != null)
        {
          this.listView.headerProgress.setVisibility(View.GONE);
          this.listView.headerText.setTextColor(this.listView.failColor);
          this.listView.headerText.setText("刷新失败");
        }
      }
      else if (this.listView.footerText != null)
      {
        this.listView.footerProgress.setVisibility(View.GONE);
        this.listView.footerText.setTextColor(this.listView.failColor);
        this.listView.footerText.setText("加载失败");
      }
    }
    else if (msg.what == 1)
    {
      if (((Boolean)msg.obj).booleanValue())
      {
        if (this.listView.headerText != null)
        {
          this.listView.headerProgress.setVisibility(View.GONE);
          this.listView.headerText.setTextColor(this.listView.successColor);
          this.listView.headerText.setText("刷新成功");
        }
      }
      else if (this.listView.footerText != null)
      {
        this.listView.footerProgress.setVisibility(View.GONE);
        this.listView.footerText.setTextColor(this.listView.successColor);
        this.listView.footerText.setText("加载成功");
      }
    }
    else if (msg.what == -1)
      if (this.listView.footerText != null)
      {
        // The end-of-list case ignores obj, always targets the footer and uses the success color.
        this.listView.footerProgress.setVisibility(View.GONE);
        this.listView.footerText.setTextColor(this.listView.successColor);
        this.listView.footerText.setText("已到结尾");
      }
  }
}
