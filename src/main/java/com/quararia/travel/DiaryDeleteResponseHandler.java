/*
 * Handles the server reply to deleting the current diary in DiaryContentActivity. On status 1 it
 * marks the data changed and either removes the diary from diaryList and shows a neighbour, or,
 * for the last diary or when there is no list, clears currentDiary, leaves one comment row and
 * puts a done message in the footer. Any other status shows the server's msg, and a null or
 * unparseable reply shows a failure toast.
 */
package com.quararia.travel;

import android.app.Dialog;

import com.quararia.travel.util.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class DiaryDeleteResponseHandler implements ResultCallback {
    final DiaryContentActivity activity;
    private final Dialog dialog;
    
    DiaryDeleteResponseHandler(DiaryContentActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(String result) {
        dialog.dismiss();
        // The footer is disabled on every outcome, failures included, and the dialog is always
        // dismissed first.
        this.activity.footerView.setEnabled(false);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optInt("status") == 1) {
                    DiaryContentActivity.markDataChanged(this.activity);
                    this.activity.showToast("删除成功");
                    if (this.activity.diaryList != null) {
                        if (this.activity.diaryCount != 1) {
                            this.activity.diaryList.remove(this.activity.currentDiary);
                            this.activity.diaryCount--;
                            // After a removal, an index equal to the new count points past the
                            // end, so it steps back by one. For example, deleting index 2 of 3
                            // leaves a count of 2, so the index becomes 1 and next is disabled.
                            if (this.activity.currentIndex == this.activity.diaryCount) {
                                this.activity.currentIndex = this.activity.diaryCount - 1;
                                this.activity.nextButton.setEnabled(false);
                            }
                            // Index 0 has no earlier diary, so previous is turned off as well.
                            if (this.activity.currentIndex == 0) {
                                this.activity.previousButton.setEnabled(false);
                            }
                            this.activity.refreshDiaryView();
                        } else {
                            this.activity.diaryList.remove(this.activity.currentDiary);
                            this.activity.currentDiary = null;
                            // A commentCount of 1 with a notify leaves the adapter a single row to
                            // draw once no diary remains.
                            this.activity.commentCount = 1;
                            this.activity.commentAdapter.notifyDataSetChanged();
                            this.activity.footerView.setText("删除完成");
                        }
                    } else {
                        this.activity.currentDiary = null;
                        this.activity.commentCount = 1;
                        this.activity.commentAdapter.notifyDataSetChanged();
                        this.activity.footerView.setText("删除完成");
                    }
                } else {
                    this.activity.showToast(json.optString("msg"));
                }
                return;
            } catch (JSONException e) {
                this.activity.showToast("删除失败");
                e.printStackTrace();
                return;
            }
        }
        this.activity.showToast("删除失败");
    }
}
