/*
 * Opens ShowImageActivity for the diary shown in the comment header, also passing the activity's
 * diary list, and starts it for a result with request code 10.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class OpenImageClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    OpenImageClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity.activity,
                ShowImageActivity.class);
        intent.putExtra("db", adapter.activity.currentDiary);
        intent.putParcelableArrayListExtra("list", adapter.activity.diaryList);
        adapter.activity.startActivityForResult(intent, 10);
    }
}
