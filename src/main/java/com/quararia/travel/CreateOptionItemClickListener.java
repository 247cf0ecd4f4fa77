/*
 * Routes a choice from the publish-options dialog by list position: 0 opens TravelCreateActivity,
 * 1 publishes the diary, and 2 stores false under the remind-create-travel preference and then
 * publishes. Any other position only closes the dialog.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quararia.travel.util.AppConfig;

final class CreateOptionItemClickListener implements AdapterView.OnItemClickListener {
	final DiaryPublishActivity activity;
	/** 对话框 */
	private final Dialog dialog;

	CreateOptionItemClickListener(DiaryPublishActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		dialog.dismiss();
		if (position == 0) {
			// 创建游轨
			Intent createIntent = new Intent(activity.activity, TravelCreateActivity.class);
			activity.startActivity(createIntent);
		} else if (position == 1) {
			// 只发表游记
			activity.publishDiary();
		} else if (position == 2) {
			// 只发表游记且不再提示
			activity.saveBoolean(AppConfig.remindCreateTravelPrefKey, false);
			// The preference is written before publishDiary runs, so it is stored whatever the
			// publish does.
			activity.publishDiary();
		}
	}
}
