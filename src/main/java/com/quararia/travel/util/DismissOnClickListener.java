/*
 * Dismisses the dialog passed to its constructor on any click; DialogUtils uses it for the confirm
 * dialog's second button.
 */
package com.quararia.travel.util;

import android.app.Dialog;
import android.view.View;

/**
 * 
 * 简单的关闭Dialog的事件监听器
 *
 */
final class DismissOnClickListener implements View.OnClickListener
{
    private final Dialog dialog;
    
    DismissOnClickListener(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
