/*
 * Public click listener that dismisses the dialog given at construction, so code outside this
 * package can close dialogs the same way.
 */
package com.quararia.travel.util;

import android.app.Dialog;
import android.view.View;

/**
 * 
 * 关闭Dialog的事件监听器
 *
 */
public final class PublicDismissListener implements View.OnClickListener
{
    private final Dialog dialog;
    
    public PublicDismissListener(Dialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
