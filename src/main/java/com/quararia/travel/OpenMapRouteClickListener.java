/*
 * Opens MapRouteActivity for the diary shown in the header; the diary is read from the activity
 * when the click happens, not when the listener was made.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class OpenMapRouteClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    OpenMapRouteClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(adapter.activity.activity,
                MapRouteActivity.class);
        intent.putExtra("db_data", adapter.activity.currentDiary);
        adapter.activity.startActivity(intent);
    }
}
