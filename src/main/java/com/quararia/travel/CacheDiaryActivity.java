/*
 * Lists diaries saved locally but not yet published, and lets the user publish or delete them all.
 * onCreate reads rows with flag 0 from the unpublished table into diaries, which DiaryCacheAdapter
 * displays. Whether that list has rows decides between the tip and the two buttons. Clearing asks
 * for confirmation first.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.util.DialogUtils;

import java.util.ArrayList;

public class CacheDiaryActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private  ListView diaryList;
	 TextView tipView;
	 Button sendAllButton;
	 ImageButton clearAllButton;
	 /**
	  * Assigned once in onCreate, after the adapter was already created at construction.
	  */
	 ArrayList diaries;
	 DiaryCacheAdapter diaryAdapter = new DiaryCacheAdapter(this);

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == clearAllButton) {
			Dialog dialog = DialogUtils.showConfirmDialog(
					activity,
					"清空缓存笔记",
					"此操作将会清空您存储的所有缓存笔记。确定要清空吗？", "清空", "取消");
			View sure = dialog.findViewById(R.id.bt1);
			// Only the confirm button gets a listener here, and ClearCachedDiariesClickListener
			// receives the dialog too.
			sure.setOnClickListener(new ClearCachedDiariesClickListener(this,dialog));
		}
		if (v == sendAllButton) {
			// Publishes a copy of the cached list in a background task; sent rows leave the adapter's
			// list on the UI thread.
			new PublishDiariesTask(this).execute(new ArrayList[] { new ArrayList(diaries) });
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_diary);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		clearAllButton = (ImageButton) findViewById(R.id.ib_clear_all);
		diaryList = (ListView) findViewById(R.id.lv_cache_diary);
		tipView = (TextView) findViewById(R.id.tv_tip);
		sendAllButton = (Button) findViewById(R.id.bt_send_all);
		diaryList.setAdapter(diaryAdapter);
		// hide button first
		clearAllButton.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		sendAllButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		clearAllButton.setOnClickListener(this);
		sendAllButton.setOnClickListener(this);
		// query cached diaries
		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// Only rows whose flag column is 0 are listed.
		diaries = dbHelper.query(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG
				+ "=0", null);
		dbHelper.database.close();
		// The adapter was attached before the query, so it is told to refresh once diaries is
		// assigned.
		diaryAdapter.notifyDataSetChanged();
		// query may return null. A null or empty list shows the tip, and the buttons stay
		// hidden.
		if (diaries == null || diaries.size() == 0) {
			tipView.setText("没有缓存笔记");
			tipView.setVisibility(View.VISIBLE);
		} else {
			clearAllButton.setVisibility(View.VISIBLE);
			sendAllButton.setVisibility(View.VISIBLE);
		}
	}
}
