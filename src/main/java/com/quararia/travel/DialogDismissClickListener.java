/*
 * The confirm button of a dialog opened from DiaryMenuItemClickListener: it dismisses the dialog
 * first, then calls DiaryContentActivity.deleteDiary on the menu listener's activity.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    private final Dialog dialog;
    final DiaryMenuItemClickListener menuListener;
    
    DialogDismissClickListener(DiaryMenuItemClickListener menuListener, Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }
    
    public final void onClick(View view) {
        this.dialog.dismiss();
        DiaryContentActivity.deleteDiary(this.menuListener.activity);
    }
}
