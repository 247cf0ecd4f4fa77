/*
 * Receives the server reply for one page of a diary's comments, turns each entry of its comment
 * object into a CommentBean, stores the result in the activity's commentsCache under the diary id,
 * and updates the footer and adapter. A first load (loadType "1") replaces the cached list and
 * puts a blank placeholder at index 0 for the header row. Later loads append to the cached list,
 * which must already exist.
 */
package com.quararia.travel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararia.travel.bean.CommentBean;
import com.quararia.travel.util.ResultCallback;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

final class CommentLoadCallback implements ResultCallback {
    final DiaryContentActivity activity;
    int count;
    private final String loadType;
    ArrayList list;
    private final String targetDiaryId;
    
    CommentLoadCallback(DiaryContentActivity activity, String targetDiaryId, String loadType) {
        this.activity = activity;
        this.targetDiaryId = targetDiaryId;
        this.loadType = loadType;
        this.list = new ArrayList();
    }
    
    /**
     * Nothing is shown if the user has moved to another diary in the meantime, though the cache is
     * still updated. State 0 is failure, 1 is loaded comments, and any other value is the empty
     * case.
     */
    private void updateView(int state) {
        if (this.activity.currentDiary != null
                && this.targetDiaryId.equals(this.activity.currentDiary.getId())) {
            if (state == 0) {
                this.activity.footerView.setText("点击重新加载");
                this.activity.footerView.setEnabled(true);
            } else {
                this.activity.comments = (ArrayList) activity.commentsCache.get(this.targetDiaryId);
                this.activity.commentCount = this.activity.comments.size();
                if (state == 1) {
                    // count is the server's total and commentCount includes the placeholder: with
                    // 25 on the server and 20 loaded, size is 21, and 25 > 20, so more can be
                    // fetched.
                    if (this.count > this.activity.commentCount - 1) {
                        this.activity.footerView.setText("点击查看更多");
                        this.activity.footerView.setEnabled(true);
                    } else {
                        this.activity.footerView.setText("已到评论结尾");
                    }
                } else
                    this.activity.footerView.setText("还没有人评论，快点抢沙发！");
            }
            this.activity.commentAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("rawtypes")
	public final void onResult(String result) {
        if (result != null)
            try {
                JsonObject json = new JsonParser().parse(result)
                        .getAsJsonObject();
                int status = json.getAsJsonPrimitive("status").getAsInt();
                if ((this.activity.currentDiary != null)
                        && (status == 1)) {
                    this.count = json.getAsJsonPrimitive("comment_count")
                            .getAsInt();
                    // Only the diary being shown gets its comment total updated.
                    if (this.targetDiaryId.equals(this.activity.currentDiary.getId()))
                        this.activity.currentDiary.comments = String.valueOf(this.count);
                    Set entries = json.getAsJsonObject("comment").entrySet();
                    Gson gson = new Gson();
                    for (Object item : entries) {
                        Map.Entry entry = (Map.Entry) item;
                        this.list.add(gson.fromJson(
                                (JsonElement) entry.getValue(), CommentBean.class));
                    }
                    if (this.loadType.equals("1")) {
                        this.list.add(0, new CommentBean());
                        activity.commentsCache.put(this.targetDiaryId, this.list);
                    } else {
                        ((ArrayList) activity.commentsCache.get(this.targetDiaryId)).addAll(
                                this.list);
                    }
                    updateView(1);
                } else if (status == -1) {
                    this.list.add(0, new CommentBean());
                    activity.commentsCache.put(this.targetDiaryId, this.list);
                    updateView(-1);
                }
            } catch (Exception e) {
                // Bad JSON or missing fields end in the same failure footer as a null reply.
                updateView(0);
            }
        else
            updateView(0);
    }
}
