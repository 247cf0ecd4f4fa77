/*
 * Click listener for rows of the letter detail list; it keeps the activity, but a tap on a row
 * does nothing.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.AdapterView;

/**
 * 私信详情页列表项的点击监听器
 *
 */
final class LetterItemClickListener implements AdapterView.OnItemClickListener {
	final MyLetterDetailActivity activity;
	LetterItemClickListener( MyLetterDetailActivity activity ){
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
	}
}
