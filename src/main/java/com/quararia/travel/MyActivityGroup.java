/*
 * Hosts the app's four tabs. Each tab button starts its screen through the LocalActivityManager
 * under a fixed id and puts that activity's window into the content frame. The tapped button is
 * disabled and highlighted, and the previously selected one is restored. onCreate opens the diary
 * tab first. Back, on key down, brings IndexActivity to the front.
 */
package com.quararia.travel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MyActivityGroup extends ActivityGroup implements View.OnClickListener {
	private FrameLayout contentLayout;
	private Button diaryButton;
	private Button travelButton;
	private Button travellerButton;
	private Button moreButton;

	private View selectedView;

	/**
	 * 设置返回键
	 * 
	 * 返回主界面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only ACTION_DOWN acts, so one press starts IndexActivity once rather than again on key
		// up; the event still passes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, IndexActivity.class);
			// REORDER_TO_FRONT brings an existing IndexActivity in the task forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 标题按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// 恢复之前选中按钮的状态
		if (v != selectedView && selectedView != null) {
			selectedView.setEnabled(true);
			selectedView.setBackgroundResource(R.drawable.ib);
		}

		// 刷新界面: the list screens start without a userId extra, in their overview mode
		Intent intent = null;
		String label = "";

		if (v == diaryButton) {
			intent = new Intent(this, DiaryListActivity.class);
			label = "diary";
		}

		if (v == travelButton) {
			intent = new Intent(this, TravelListActivity.class);
			label = "travel";
		}

		if (v == travellerButton) {
			intent = new Intent(this, TravellerListActivity.class);
			label = "traveller";
		}

		if (v == moreButton) {
			intent = new Intent(this, MoreRootActivity.class);
			label = "more";
		}

		contentLayout.removeAllViews();
		// The label is the LocalActivityManager id, so coming back to a tab reuses its running
		// activity instead of creating another.
		View view = getLocalActivityManager().startActivity(label, intent).getDecorView();
		contentLayout.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		v.setBackgroundResource(R.color.ib_state_focused);
		// A disabled selected button ignores further taps, so the current tab is not rebuilt.
		v.setEnabled(false);

		selectedView = v;
	}

	/**
	 * 界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.my_activity_group);

		// 初始化页面控件
		contentLayout = (FrameLayout) findViewById(R.id.fl_content);
		diaryButton = (Button) findViewById(R.id.bt_diary);
		travelButton = (Button) findViewById(R.id.bt_travel);
		travellerButton = (Button) findViewById(R.id.bt_traveller);
		moreButton = (Button) findViewById(R.id.bt_more);

		// 绑定标题按钮点击事件
		diaryButton.setOnClickListener(this);
		travelButton.setOnClickListener(this);
		travellerButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// 默认显示笔记tab
		onClick(diaryButton);
	}

}
