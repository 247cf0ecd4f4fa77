/*
 * Sends the trimmed comment text through sendComment; text that is empty or only whitespace shows
 * a prompt toast instead, and nothing is sent.
 */
package com.quararia.travel;

import android.view.View;

final class CommentSubmitListener implements View.OnClickListener {
  final ShowImageActivity activity;
  
  CommentSubmitListener(ShowImageActivity activity) {
    this.activity = activity;
  }

  public final void onClick(View v) {
    String commentText = activity.commentInput.getText().toString().trim();
    if (!commentText.equals("")) {
      activity.sendComment(commentText);
    } else {
      this.activity.showToast("请输入评论内容");
    }
  }
}
