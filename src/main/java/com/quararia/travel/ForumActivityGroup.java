/*
 * Hosts five forum list screens as embedded child activities inside one frame and switches among
 * them with a row of tab image buttons. onCreate binds every tab to this listener and then calls
 * onClick with the essence tab, so a child is shown and selectedView is set before any user click.
 * Each onClick resets all five tab images, marks the clicked one pressed, starts the matching list
 * activity under a fixed label through the local activity manager, and puts that child's decor
 * view into the frame in place of the previous one. A back key press brings the index screen to
 * the front.
 */
package com.quararia.travel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ForumActivityGroup extends ActivityGroup implements View.OnClickListener {
	private FrameLayout contentLayout;
	private ImageButton essenceButton;
	private ImageButton strategyButton;
	private ImageButton photographyButton;
	private ImageButton palButton;
	private ImageButton suggestionButton;

	/**
	 * The tab whose screen is currently shown; it is disabled while selected, and it stays null
	 * only until the first onClick from onCreate.
	 */
	private View selectedView;

	/**
	 * 设置返回键
	 * 
	 * 返回主界面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Checking ACTION_DOWN means one press starts the index screen once rather than again on
		// key up; the event is still passed on to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, IndexActivity.class);
			// REORDER_TO_FRONT brings an existing index activity to the top of the task instead of
			// stacking a new copy.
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
			// The previously selected tab is re-enabled and given its normal background so it can
			// be clicked again.
			selectedView.setEnabled(true);
			selectedView.setBackgroundResource(R.drawable.ib);
		}

		// 恢复未选中的按钮的背景图片
		essenceButton.setImageResource(R.drawable.src_essence_enabled);
		strategyButton.setImageResource(R.drawable.src_strategy_enabled);
		photographyButton.setImageResource(R.drawable.src_photograhpy_enabled);
		palButton.setImageResource(R.drawable.src_pal_enabled);
		suggestionButton.setImageResource(R.drawable.src_suggestion_enabled);

		// 刷新界面
		Intent intent = null;
		// The label is the id under which the local activity manager starts the child, one fixed
		// id per tab.
		String label = "";

		if (v == essenceButton) {
			essenceButton.setImageResource(R.drawable.src_essence_pressed);
			intent = new Intent(this, ForumEssenceListActivity.class);
			label = "essence";
		}

		if (v == strategyButton) {
			strategyButton.setImageResource(R.drawable.src_strategy_pressed);
			intent = new Intent(this, ForumStrategyListActivity.class);
			label = "strategy";
		}

		if (v == photographyButton) {
			photographyButton.setImageResource(R.drawable.src_photograhpy_pressed);
			intent = new Intent(this, ForumPhotograhpyListActivity.class);
			label = "photograhpy";
		}

		if (v == palButton) {
			palButton.setImageResource(R.drawable.src_pal_pressed);
			intent = new Intent(this, ForumPalListActivity.class);
			label = "pal";
		}

		if (v == suggestionButton) {
			suggestionButton.setImageResource(R.drawable.src_suggestion_pressed);
			intent = new Intent(this, ForumSuggestionListActivity.class);
			label = "suggestion";
		}

		// Clearing the frame first keeps exactly one child screen in it; the new child's window
		// decor view fills the frame.
		contentLayout.removeAllViews();
		View view = getLocalActivityManager().startActivity(label, intent).getDecorView();
		contentLayout.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// Disabling the selected tab stops a second click on it from restarting the same screen.
		v.setBackgroundResource(R.color.ib_state_focused);
		v.setEnabled(false);

		selectedView = v;
	}

	/**
	 * 界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find nothing.
		super.setContentView(R.layout.forum_activity_group);

		// 初始化页面控件
		contentLayout = (FrameLayout) findViewById(R.id.fl_content);
		essenceButton = (ImageButton) findViewById(R.id.ib_essence);
		strategyButton = (ImageButton) findViewById(R.id.ib_strategy);
		photographyButton = (ImageButton) findViewById(R.id.ib_photograhpy);
		palButton = (ImageButton) findViewById(R.id.ib_pal);
		suggestionButton = (ImageButton) findViewById(R.id.ib_suggestion);

		// 绑定标题按钮点击事件
		essenceButton.setOnClickListener(this);
		strategyButton.setOnClickListener(this);
		photographyButton.setOnClickListener(this);
		palButton.setOnClickListener(this);
		suggestionButton.setOnClickListener(this);

		// 默认显示旅行精华tab
		onClick(essenceButton);
	}

}
