package com.quararia.travel;

import android.os.AsyncTask;

import com.quararia.travel.bean.DiaryBean;

final class RefreshDiaryTask extends AsyncTask {
    final DiaryContentActivity activity;
    
    RefreshDiaryTask(DiaryContentActivity activity) {
        this.activity = activity;
    }
    
    protected final Object doInBackground(Object... params) {
        // The index is captured at start, so the text goes to the diary that was current then,
        // even if the user moves on.
        this.index = this.activity.currentIndex;
        // waits until the shared text has been set
        while (DiaryContentActivity.sharedText == null)
            ;
        return null;
    }
    
    protected final void onPostExecute(Object result) {
        // A diary opened by id has no list; then the shown diary is the one edited.
        DiaryBean target = this.activity.diaryList != null ? (DiaryBean) this.activity.diaryList.get(this.index) : this.activity.currentDiary;
        if (!DiaryContentActivity.sharedText.equals(target.content)) {
            target.content = DiaryContentActivity.sharedText;
            // The open diary and its comments are refreshed only if it is still the one being shown.
            if (this.index == this.activity.currentIndex) {
                this.activity.currentDiary.content = DiaryContentActivity.sharedText;
                this.activity.reloadComments();
            }
            if (this.activity.diaryList != null)
                this.activity.refreshDiaryView();
        }
        // Cleared so that the next task waits for a new value.
        DiaryContentActivity.sharedText = null;
    }
    
    int index = 0;
}
