/*
 * Feeds diary rows into a list view. DiaryPagerAdapter creates one instance per page, and the row
 * data lives in the ArrayList exposed by getItems, which getCount and getView read. getView binds
 * a DiaryBean into a possibly recycled row and sizes the content picture from its stored width and
 * height. It passes both the picture and the avatar to the activity's image loader, and
 * ProgressHideCallback and ProgressUpdateCallback drive the row's progress bar for the picture.
 */
package com.quararia.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.ImageLoadCallback;
import com.quararia.travel.util.ProgressListener;

import java.util.ArrayList;

final class DiaryListAdapter extends BaseAdapter {
	/** 外部Activity的引用 */
	final DiaryListActivity activity;
	/** 存放Item数据 */
	private ArrayList items;

	DiaryListAdapter(DiaryListActivity activity) {
		items = new ArrayList();
		this.activity = activity;
	}

	/**
	 * Returns the live list rather than a copy, so entries added through it appear once the
	 * adapter is told its data changed.
	 */
	public final ArrayList getItems() {
		return items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled view is given; every field below is then
			// reset so a reused row keeps nothing from its previous diary.
			view = activity.getLayoutInflater().inflate(R.layout.diary_list_item, null);
		}
		ImageView userHead = (ImageView) view.findViewById(R.id.user_head);
		TextView userName = (TextView) view.findViewById(R.id.user_name);
		userName.getPaint().setFakeBoldText(true);
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView contentView = (TextView) view.findViewById(R.id.content);
		ImageView contentPic = (ImageView) view.findViewById(R.id.contentpic);
		TextView comeFrom = (TextView) view.findViewById(R.id.tv_comefrom);
		TextView commentCount = (TextView) view.findViewById(R.id.tv_pinglun_count);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
		// Reset to 0 because a recycled row may still show the progress of an earlier picture.
		progressBar.setProgress(0);

		// Sizes in pixels are stored as text in the content descriptions; with density 2.0 and a
		// 720-pixel screen the head gets "96.0" and the picture "720".
		userHead.setContentDescription(48.0F * App.density + "");
		contentPic.setContentDescription(App.screenWidth + "");

		// Each row expects a DiaryBean at its position; any other object type throws
		// ClassCastException here.
		DiaryBean diary = (DiaryBean) items.get(position);
		userName.setText(diary.username);
		time.setText(diary.create_at);
		String diaryContent = diary.content;
		// 根据内容是否为空决定是否显示该TextView
		if (diaryContent != null && !diaryContent.equals("")) {
			// Nonempty content is HTML-unescaped and set through faceSpanner with the argument 1;
			// null or empty content hides the view instead.
			activity.faceSpanner.setText(contentView, CommonUtils.unescapeHtml(diaryContent), 1);
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}

		comeFrom.setText("来自：" + diary.travelname);
		commentCount.setText(diary.comments);

		String picUrl = diary.pic_phone_616;
		if (picUrl != null && !picUrl.equals("")) {
			DiaryListActivity.log("pic_w:" + diary.pic_w);
			DiaryListActivity.log("pic_h:" + diary.pic_h);

			// 有图片宽高时按比例设置图片尺寸
			if (diary.pic_w != null && diary.pic_h != null) {
				// Float.valueOf throws NumberFormatException if pic_w or pic_h is not a number.
				float picW = Float.valueOf(diary.pic_w);
				float picH = Float.valueOf(diary.pic_h);

				// The picture fills the screen width minus 16 dp and keeps the source aspect
				// ratio: on a 720-pixel screen at density 2.0 the width is 688, and a 600 by 400
				// source gives 688 / 600 * 400 = 458.67, truncated to a height of 458.
				int width = (int) (App.screenWidth - 16.0F * App.density);
				int height = (int) ((width / picW) * picH);
				contentPic.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			} else {
				contentPic.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
			}

			// 请求完成后的操作，此处为隐藏进度条
			ImageLoadCallback hideProgressCallback = new ProgressHideCallback(this, progressBar);
			ProgressListener progressUpdater = new ProgressUpdateCallback(this, progressBar);

			// The bar is shown before the load starts so that ProgressHideCallback can hide it
			// once the picture arrives.
			progressBar.setVisibility(View.VISIBLE);
			activity.imageLoader
					.display(picUrl, contentPic, parent, hideProgressCallback, progressUpdater);
			contentPic.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			contentPic.setVisibility(View.GONE);
			// Clearing the drawable keeps a recycled row without a picture from showing the
			// previous diary's image.
			contentPic.setImageDrawable(null);
		}

		String avatarUrl = diary.avatar_url;
		// 处理用户头像
		activity.imageLoader.display(avatarUrl, userHead, parent, null, null);
		return view;
	}
}
