/*
 * Dismisses the dialog given at construction on any click; DialogUtils wires it to the publish
 * dialog's back button.
 */
package com.quararia.travel.util;

import android.app.Dialog;
import android.view.View;

/**
 * 
 * 退出时关闭Dialog的事件监听器
 *
 */
final class CloseDialogListener implements View.OnClickListener
{
    private final Dialog dialog;
    
    CloseDialogListener(Dialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        // 退出
        dialog.dismiss();
    }
}
