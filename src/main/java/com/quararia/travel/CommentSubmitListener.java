package com.quararia.travel;

import android.view.View;

final class CommentSubmitListener implements View.OnClickListener {
  final ShowImageActivity activity;
  
  CommentSubmitListener(ShowImageActivity paramShowImageActivity) {
    this.activity = paramShowImageActivity;
  }

  public final void onClick(View paramView) {
    // The text is trimmed, so input of only spaces counts as empty and is never sent.
    String commentText = activity.commentInput.getText().toString().trim();
    if (!commentText.equals("")) {
      activity.sendComment(commentText);
    } else {
      this.activity.showToast("请输入评论内容");
    }
  }
}
