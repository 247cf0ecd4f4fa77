package com.quararia.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * The popup is dismissed for every position. Item 0 opens account management, item 1 confirms a logout, and
 * other positions do nothing more.
 */
final class IndexMenuItemClickListener implements AdapterView.OnItemClickListener {
	final IndexActivity activity;
	private final PopupWindow popupWindow;

	@Override
	public final void onItemClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {
		popupWindow.dismiss();
		if (position == 0) {
			activity.startActivity(
					new Intent(activity.activity,
							AccountManageActivity.class));
		} else if (position == 1) {
			activity.showLogoutDialog();
		}
	}
	
	IndexMenuItemClickListener(
			final IndexActivity activity, final PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}
}
