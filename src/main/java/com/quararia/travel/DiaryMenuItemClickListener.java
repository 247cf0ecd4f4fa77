/*
 * Handles the diary popup menu, which is dismissed first. Row 0 asks for confirmation before
 * deleting, row 1 opens AlterDiaryContentActivity to edit the current diary, and any other row
 * shares it.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quararia.travel.util.DialogUtils;

final class DiaryMenuItemClickListener implements AdapterView.OnItemClickListener {
    final DiaryContentActivity activity;
    private final PopupWindow popupWindow;
    
    DiaryMenuItemClickListener(DiaryContentActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	this.popupWindow.dismiss();
        if (position == 0) {
        	Dialog confirmDialog = DialogUtils.showConfirmDialog(this.activity.activity, "删除笔记", "您确定要删除此篇笔记吗？", "删除", "取消");
            View confirmButton = confirmDialog.findViewById(R.id.bt1);
            // Deletion goes ahead only from the confirm dialog's bt1 button, through
            // DialogDismissClickListener.
            confirmButton.setOnClickListener(new DialogDismissClickListener(this, confirmDialog));
        } else if (position == 1) {
            Intent intent = new Intent(this.activity.activity, AlterDiaryContentActivity.class);
            intent.putExtra("did", this.activity.currentDiary.getId());
            String content = this.activity.currentDiary.content;
            // A null content is sent as an empty string, so the edit screen always receives a
            // value.
            if (content == null) {
                content = "";
            }
            intent.putExtra("content", content);
            // Request code 100 marks this edit when its result comes back to the activity.
            this.activity.startActivityForResult(intent, 100);
        } else {
        	DiaryContentActivity.shareDiary(activity);
        }
    }
}
