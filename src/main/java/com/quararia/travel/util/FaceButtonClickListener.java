/*
 * On click, opens the face picker dialog with face source 1 for the EditText it holds; DialogUtils
 * attaches it to the publish dialog's face button.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * 
 * 表情按钮的事件监听器
 *
 */
final class FaceButtonClickListener implements View.OnClickListener
{
    private final Activity activity;
    private final EditText et;
    
    FaceButtonClickListener(Activity activity, EditText et)
    {
        this.activity = activity;
        this.et = et;
    }
    
    @Override
    public void onClick(View v)
    {
        DialogUtils.showFaceDialog(activity, et, 1);
    }
}
