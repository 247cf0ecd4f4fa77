/*
 * Opens UserInfoActivity for the diary's author; the diary is read from the activity when the
 * click happens, not when the listener was made.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class OpenUserInfoClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    OpenUserInfoClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity.activity,
                UserInfoActivity.class);
        intent.putExtra("db", adapter.activity.currentDiary);
        adapter.activity.startActivity(intent);
    }
}
