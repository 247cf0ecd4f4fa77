/*
 * Switches the search box's look as its text changes. Empty text hides the clear button and uses
 * the et_search background, and any other text shows the button and uses et_search_bg0.
 */
package com.quararia.travel;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {

	final TravelListActivity activity;

	SearchTextWatcher(TravelListActivity activity) {
		this.activity = activity;
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	/**
	 * Only the final text matters, so the other two TextWatcher callbacks are left empty.
	 */
	public final void afterTextChanged(Editable s) {
		if (s.toString().equals("")) {
			activity.clearSearchButton.setVisibility(View.GONE);
			activity.searchInput.setBackgroundResource(R.drawable.et_search);
		} else {
			activity.clearSearchButton.setVisibility(View.VISIBLE);
			activity.searchInput.setBackgroundResource(R.drawable.et_search_bg0);
		}
	}
}
