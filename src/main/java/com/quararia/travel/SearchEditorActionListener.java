/*
 * Runs a travel search when the keyboard's search action fires. The trimmed query is stored on the
 * activity, the pager moves to its last page, that page's tag resets to 1, the page reloads and
 * the keyboard hides.
 */
package com.quararia.travel;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quararia.travel.util.CommonUtils;

final class SearchEditorActionListener implements
		TextView.OnEditorActionListener {

	final TravelListActivity activity;

	SearchEditorActionListener(TravelListActivity activity) {
		this.activity = activity;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			activity.searchName = activity.searchInput.getText().toString()
					.trim();
			// A blank query does nothing: the page, its list and the keyboard stay as they were.
			if (!activity.searchName.equals("")) {
				activity.viewPager.setCurrentItem(activity.pageViews.size() - 1);
				activity.pageViews.get(activity.pageViews.size() - 1).setTag(
						R.id.tag_page, 1);
				activity.loadPage(activity.viewPager.getCurrentItem(), true,
						true);
				CommonUtils.hideKeyboard(activity.activity, activity.searchInput);
			}
		}
		// Returns true for every action, so the event counts as handled even when it was not a
		// search.
		return true;
	}
}
