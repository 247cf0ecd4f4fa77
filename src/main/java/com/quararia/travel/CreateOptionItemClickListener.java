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
	public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt,
			long paramLong) {
		dialog.dismiss();
		// Other positions only close the dialog.
		if (paramInt == 0) {
			// 创建游轨
			Intent createIntent = new Intent(activity.activity, TravelCreateActivity.class);
			activity.startActivity(createIntent);
		} else if (paramInt == 1) {
			// 只发表游记
			activity.publishDiary();
		} else if (paramInt == 2) {
			// 只发表游记且不再提示
			activity.saveBoolean(AppConfig.remindCreateTravelPrefKey, false);
			activity.publishDiary();
		}
	}
}
