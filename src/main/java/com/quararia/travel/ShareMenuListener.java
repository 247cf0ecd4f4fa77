/*
 * Any item of the share popup list closes the popup and calls DiaryContentActivity.shareDiary;
 * which item was picked is ignored, so every row triggers the same share.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ShareMenuListener implements AdapterView.OnItemClickListener {
    private final PopupWindow window;
    final DiaryContentActivity activity;
    
    ShareMenuListener(DiaryContentActivity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }
    
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.window.dismiss();
        DiaryContentActivity.shareDiary(this.activity);
    }
}
