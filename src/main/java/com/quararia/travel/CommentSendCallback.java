package com.quararia.travel;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.ResultCallback;

final class CommentSendCallback implements ResultCallback {
    final DiaryContentActivity activity;
    
    CommentSendCallback(DiaryContentActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Status "1" clears the draft and reloads the comments to show the new one. Any other status,
     * or a reply that is not JSON, toasts a failure. A null result does nothing.
     */
    public final void onResult(String result) {
        if (result != null)
            try {
                if (new JSONObject(result).optString("status").equals("1")) {
                    this.activity.commentContent = "";
                    this.activity.showToast("评论成功");
                    DiaryContentActivity.markCommentAdded(this.activity);
                    DiaryContentActivity.requestCommentRefresh(this.activity);
                    this.activity.loadComments();
                    return;
                }
                this.activity.showToast("评论失败");
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                this.activity.showToast("评论失败");
                return;
            }
    }
}
