/*
 * Handles a pick in the image popup menu. The popup is closed first, and every item, whatever its
 * position, starts downloadOriginalImage when getNetworkType returns anything but -1; a return of
 * -1 shows a network-unavailable toast.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quararia.travel.util.CommonUtils;

final class ImageMenuItemListener implements AdapterView.OnItemClickListener {
  final ShowImageActivity activity;
  private final PopupWindow popupWindow;
  
  ImageMenuItemListener(ShowImageActivity activity, PopupWindow popupWindow) {
    this.activity = activity;
    this.popupWindow = popupWindow;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.popupWindow.dismiss();
    if (CommonUtils.getNetworkType(this.activity.activity) != -1)
      this.activity.downloadOriginalImage();
    else
      this.activity.showToast("网络不可用");
  }
}
