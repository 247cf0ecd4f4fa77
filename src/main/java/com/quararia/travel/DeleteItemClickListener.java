/*
 * Deletes one unpublished diary picked from the item popup menu. It closes the popup and removes
 * the diary's image file, its database row and its list entry, then refreshes the list. The
 * position is fixed when ItemMenuClickListener builds the popup; it is not taken from the tapped
 * menu row.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;

import java.io.File;

final class DeleteItemClickListener implements AdapterView.OnItemClickListener {

	final ItemMenuClickListener parent;

	private final PopupWindow window;
	private final int position;

	DeleteItemClickListener(ItemMenuClickListener listener, PopupWindow popupWindow, int position) {
		this.parent = listener;
		this.window = popupWindow;
		this.position = position;
	}

	@Override
	public final void onItemClick(AdapterView parentView, View view, int index, long id) {
		this.window.dismiss();
		// The fields are read before the list entry is removed, because the entry at this position
		// is gone afterwards.
		String dateTime = ((NoPublishedDiaryBean) this.parent.adapter.activity.diaries.get(this.position)).npd_datetime;
		String imagePath = ((NoPublishedDiaryBean) this.parent.adapter.activity.diaries.get(this.position)).npd_image_path;
		if (imagePath != null) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
		DatabaseHelper helper = new DatabaseHelper(this.parent.adapter.activity.activity);
		// Only rows with flag 0 and the same datetime are deleted; the datetime is what ties the
		// list entry to its row.
		helper.delete(DbTables.NO_PUBLISHED_DIARY, DbColumns.NPD_FLAG + "=? AND " + DbColumns.NPD_DATETIME + "=?",
				new String[] { "0", dateTime });
		helper.database.close();
		this.parent.adapter.activity.diaries.remove(this.position);
		this.parent.adapter.activity.diaryAdapter.notifyDataSetChanged();
		// When the last diary is gone, the tip is shown and both bulk buttons are hidden.
		if (this.parent.adapter.activity.diaries.size() == 0) {
			this.parent.adapter.activity.tipView.setText("删除完成");
			this.parent.adapter.activity.tipView.setVisibility(View.VISIBLE);
			this.parent.adapter.activity.clearAllButton.setVisibility(View.GONE);
			this.parent.adapter.activity.sendAllButton.setVisibility(View.GONE);
		}
	}
}
