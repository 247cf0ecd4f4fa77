/*
 * Opens the tapped diary in DiaryContentActivity, passing the adapter's whole list, the row's
 * index and the caller's name, and starts it for a result with request code 100.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DiaryListItemClickListener implements AdapterView.OnItemClickListener {
    final DiaryListActivity activity;

    DiaryListItemClickListener(DiaryListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view,
            int position, long id) {
        DiaryListAdapter adapter = (DiaryListAdapter) parent
                .getAdapter();
        Intent intent = new Intent(this.activity.activity,
                DiaryContentActivity.class);
        intent.putParcelableArrayListExtra("db_list", adapter.getItems());
        // (int) id is the index into db_list, so the adapter's ids must line up with its item
        // positions.
        intent.putExtra("index", (int) id);
        intent.putExtra("from", "DiaryListActivity");
        activity.startActivityForResult(intent, 100);
    }
}
