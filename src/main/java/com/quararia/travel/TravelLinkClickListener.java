/*
 * Tapping the travel name either finishes the diary screen, when its from value is
 * "TravelContentActivity", or opens TravelContentActivity with the diary's travel name and oid.
 * The from value is compared directly, so it must not be null.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

final class TravelLinkClickListener implements View.OnClickListener {
    final CommentAdapter adapter;

    TravelLinkClickListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View view) {
        if (adapter.activity.from.equals("TravelContentActivity")) {
            adapter.activity.activity.finish();
        } else {
            Intent intent = new Intent(adapter.activity.activity,
                    TravelContentActivity.class);
            intent.putExtra("travel_name", adapter.activity.currentDiary.travelname);
            intent.putExtra("oid", adapter.activity.currentDiary.oid);
            adapter.activity.startActivity(intent);
        }
    }
}
