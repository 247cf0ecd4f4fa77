/*
 * Opens the diary detail screen for one marker and waits for a result under request code 100. It
 * passes the whole diary list, the marker's index in it and the name of the source screen.
 */
package com.quararia.travel;

import android.content.Intent;
import android.view.View;

/**
 * 信息窗口中的跳转按钮被点击
 */
final class FootprintsMarkerClickListener implements View.OnClickListener {

	final FootprintsInfoWindowAdapter adapter;
	final int index;

	FootprintsMarkerClickListener(final FootprintsInfoWindowAdapter adapter, final String index) {
		this.adapter = adapter;
		// The index text must be a decimal integer; otherwise Integer.valueOf throws when the
		// listener is created.
		this.index = Integer.valueOf(index);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(adapter.activity.activity,
				DiaryContentActivity.class);
		intent.putParcelableArrayListExtra("db_list", adapter.activity.diaries);
		intent.putExtra("index", index);
		intent.putExtra("from", "FootprintsActivity");
		adapter.activity.startActivityForResult(intent, 100);
	}

}
