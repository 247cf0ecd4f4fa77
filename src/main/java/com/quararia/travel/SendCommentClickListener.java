/*
 * Sends the trimmed text of the comment box through DiaryContentActivity.postComment with the
 * given type, then hides the tapped view's root view. Blank input posts nothing and shows a prompt
 * whose text depends on whether type is "0".
 */
package com.quararia.travel;

import android.view.View;

final class SendCommentClickListener implements View.OnClickListener {
    private final String type;
    final DiaryContentActivity activity;
    
    SendCommentClickListener(DiaryContentActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }
    
    public final void onClick(View view) {
        String text = this.activity.commentEditText.getText().toString().trim();
        if (!text.equals("")) {
            DiaryContentActivity.postComment(this.activity, new String[] {
                    this.type, text
            });
            view.getRootView().setVisibility(View.GONE);
        } else if (this.type.equals("0")) {
            this.activity.showToast("请输入发表内容");
        } else
            this.activity.showToast("请输入回复内容");
    }
}
