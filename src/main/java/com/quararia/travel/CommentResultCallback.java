/*
 * Handles the server reply to a posted comment on ShowImageActivity. The waiting dialog is
 * dismissed, then a "status" of "1" counts as success, while any other status or unparsable JSON
 * shows a failure toast. A null reply only closes the dialog.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.ResultCallback;

final class CommentResultCallback implements ResultCallback {
  private final Dialog dialog;
  
  final ShowImageActivity activity;
  
  CommentResultCallback(ShowImageActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public final void onResult(String result) {
    dialog.dismiss();
    if (result != null) {
      try {
        // optString turns a numeric 1 into "1", so this check passes whether the status is sent as
        // a number or a string.
        if (new JSONObject(result).optString("status").equals("1")) {
          activity.showToast("评论成功");
          // On success, the commented diary's id is kept in resultPosition, and the submit
          // button's root view is hidden.
          activity.resultPosition = Integer.valueOf(activity.diary
            .getId());
          activity.commentSubmitButton.getRootView().setVisibility(View.GONE);
        } else
          activity.showToast("评论失败");
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        activity.showToast("评论失败");
      }
    }
  }
}
