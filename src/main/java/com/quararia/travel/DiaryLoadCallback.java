/*
 * Handles the reply for a single diary: the parsed diary replaces currentDiary, with its count
 * reset to "0". The spinner is hidden and the list redrawn whatever the reply, and comments are
 * requested only when a diary exists.
 */
package com.quararia.travel;

import android.view.View;

import com.quararia.travel.util.JsonParsers;
import com.quararia.travel.util.ResultCallback;

final class DiaryLoadCallback implements ResultCallback {
    final DiaryContentActivity activity;
    
    DiaryLoadCallback(DiaryContentActivity activity) {
        this.activity = activity;
    }
    
    public final void onResult(String result) {
        if (result != null) {
            this.activity.currentDiary = JsonParsers.parseDiary(result);
            if (this.activity.currentDiary != null)
                this.activity.currentDiary.count = "0";
        }
        this.activity.progressBarLayout.setVisibility(View.GONE);
        this.activity.commentAdapter.notifyDataSetChanged();
        if (this.activity.currentDiary != null)
            this.activity.loadComments();
    }
}
