/*
 * Lists the activity's cached, unpublished diaries. Each row shows the content, user name and
 * datetime, plus an option button that opens the per-item menu. It reads the activity's diaries
 * list directly, so callers change that list and then call notifyDataSetChanged.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.util.CommonUtils;

final class DiaryCacheAdapter extends BaseAdapter {
	DiaryCacheAdapter(CacheDiaryActivity cacheDiaryActivity) {
		this.activity = cacheDiaryActivity;
	}

	final CacheDiaryActivity activity;
	private TextView contentText;
	private String content;

	private ImageButton optionButton;
	private TextView usernameText;
	private TextView datetimeText;

	@Override
	public final int getCount() {
		return this.activity.diaries == null ? 0 : this.activity.diaries.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the diary; the listeners here look diaries up by
		// position instead.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Rows are recycled: a layout is inflated only when no old view is passed in, and the
		// child views are looked up again on every call.
		if (convertView == null) {
			final LayoutInflater mInflater = LayoutInflater.from(activity.activity);
			convertView = mInflater.inflate(R.layout.cache_diary_item, null);
		}
		view = convertView;
		this.contentText = (TextView) view.findViewById(R.id.tv_diary_content);
		this.usernameText = (TextView) view.findViewById(R.id.tv_username);
		this.datetimeText = (TextView) view.findViewById(R.id.tv_datetime);
		this.optionButton = (ImageButton) view.findViewById(R.id.ib_option);
		// The tag carries this row's position to ItemMenuClickListener, which reads it when the
		// button is tapped.
		this.optionButton.setTag(Integer.valueOf(position));
		this.optionButton.setOnClickListener(new ItemMenuClickListener(this));
		this.content = ((NoPublishedDiaryBean) this.activity.diaries.get(position)).npd_diary_content;
		if (this.content != null) {
			this.content = CommonUtils.unescapeHtml(this.content);
			activity.faceSpanner.setText(this.contentText, this.content, 1);
		} else {
			// The text is cleared explicitly so a recycled row does not keep the previous diary's
			// text.
			this.contentText.setText("");
		}
		this.usernameText.setText(((NoPublishedDiaryBean) this.activity.diaries.get(position)).npd_user_name);
		this.datetimeText.setText(((NoPublishedDiaryBean) this.activity.diaries.get(position)).npd_datetime);
		return view;
	}
}
