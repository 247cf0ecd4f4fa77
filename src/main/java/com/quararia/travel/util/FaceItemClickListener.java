/*
 * Handles a tap on a face in the picker grid. It inserts that face's name into the EditText at the
 * cursor, records the new cursor position, passes the full text and source to FaceSpanner, and
 * closes the picker. Names come from DialogUtils.faceNames, so showFaceDialog must have filled
 * that array first.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.quararia.travel.R;

/**
 * 
 * 表情对话框中每个表情项的事件监听器
 *
 */
final class FaceItemClickListener implements AdapterView.OnItemClickListener
{
    private final EditText et;
    private final Activity activity;
    private final int resId;
    private final Dialog dialog;
    
    FaceItemClickListener(EditText et, Activity activity, int resId, Dialog dialog)
    {
        this.et = et;
        this.activity = activity;
        this.resId = resId;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Editable editable = et.getText();
        // 获得光标位置
        int curIndex = et.getSelectionStart();
        String faceName = DialogUtils.faceNames[position];
        editable.insert(curIndex, faceName);
        
        // 重新定位光标位置
        curIndex += faceName.length();
        // Cursor 3 and a 5-character name give tag 8; the position is stored here, not applied.
        et.setTag(R.id.tag_selection, curIndex);
        new FaceSpanner(activity).setText(et, editable.toString(), resId);
        
        // 退出表情选择对话框
        dialog.dismiss();
    }
}
