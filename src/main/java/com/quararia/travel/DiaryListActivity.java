/*
 * Shows diary lists in a ViewPager. When a userId extra other than "0" is given, there is one page
 * titled for that user; otherwise there are four tabbed pages (mine, recommended, latest,
 * friends), opening on the recommended one. Each page is an inflated view holding a
 * PullRefreshListView that may have no adapter yet, and its paging number is kept in the tag_page
 * view tag. Loading goes through DiaryListLoadTask with a page index, a clear flag and a refresh
 * flag. onResume reloads the visible page when it is empty on the tabbed screen, or after a child
 * activity returned result 200.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quararia.travel.view.OnStateChangeListener;
import com.quararia.travel.view.PullRefreshListView;

import java.util.ArrayList;

public class DiaryListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	ViewPager viewPager;
	PagerTabStrip tabStrip;
	// 当前登录用户Id
	String homeId;
	TextView titleView;
	// 标题列表
	ArrayList<String> titles = new ArrayList<String>();
	// 列表页面视图
	ArrayList<View> pageViews = new ArrayList<View>();

	// 通过 Intent 传入的 Uid，可能是当前用户的Uid，可能是其他用户的 Uid
	String listUserId = "0";
	/**
	 * Set by result 200 and consumed once by the next onResume.
	 */
	private boolean needsRefresh = false;

	OnStateChangeListener refreshListener = new DiaryListRefreshListener(this);

	/**
	 * 数据加载
	 * @param pagerItem 要加载的ViewPagerItem
	 */
	void loadDiaries(int pagerItem, boolean needRefresh, boolean isClear) {
		// The task takes isClear before needRefresh, the reverse of this method's parameter order.
		new DiaryListLoadTask(this, pagerItem, isClear, needRefresh).execute();
	}

	/**
	 * Static route into loadDiaries for code that only holds the activity.
	 */
	static void requestDiaries(DiaryListActivity owner, int pagerItem, boolean needRefresh, boolean isClear) {
		owner.loadDiaries(pagerItem, needRefresh, isClear);
	}

	AdapterView.OnItemClickListener itemClickListener = new DiaryListItemClickListener(this);

	AbsListView.OnScrollListener scrollListener = new DiaryListScrollListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 等于200时，标记需要刷新日记列表
		if (resultCode == 200) {
			needsRefresh = true;
		}
	}

	@Override
	public void onBackPressed() {
		// listUserId "0" is the tabbed home screen. There, back does not finish; it brings
		// IndexActivity to the front.
		if (!listUserId.equals("0")) {
			super.onBackPressed();
		} else {
			homeId = userId;
			Intent login = new Intent(this, IndexActivity.class);
			login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(login);
		}
	}

	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		View pageView = pageViews.get(viewPager.getCurrentItem());
		// Tapping the page's tv view resets its page tag to 1 and reloads that page with the clear
		// and refresh flags set.
		if (v == pageView.findViewById(R.id.tv)) {
			pageView.setTag(R.id.tag_page, Integer.valueOf(1));
			loadDiaries(viewPager.getCurrentItem(), true, true);
		}
		// Child 0 of the strip shows the previous page's title and child 2 the next page's.
		// Matching the clicked text against titles picks the page to scroll to. titles.get(3)
		// needs all four titles, which exist only in tabbed mode, the only mode where the strip is
		// visible.
		if (v == tabStrip.getChildAt(0)) {
			String text = ((TextView) v).getText().toString();
			if (text.equals(titles.get(0))) {
				viewPager.setCurrentItem(0, true);
			} else if (text.equals(titles.get(1))) {
				viewPager.setCurrentItem(1, true);
			} else if (text.equals(titles.get(2))) {
				viewPager.setCurrentItem(2, true);
			}
		}
		if (v == tabStrip.getChildAt(2)) {
			String text = ((TextView) v).getText().toString();
			if (text.equals(titles.get(1))) {
				viewPager.setCurrentItem(1, true);
			} else if (text.equals(titles.get(2))) {
				viewPager.setCurrentItem(2, true);
			} else if (text.equals(titles.get(3))) {
				viewPager.setCurrentItem(3, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_list);

		homeId = userId;

		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);

		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		String uid = intent.getStringExtra("userId");
		// A missing userId extra leaves "0", which selects the four-page tabbed mode.
		if (uid != null) {
			listUserId = uid;
		}

		if (!listUserId.equals("0")) {
			if (!listUserId.equals(userId)) {
				// 传入的 Uid 与当前登录的 Uid 不相同，页面标题显示传入的用户名
				titleView.setText(intent.getStringExtra("username") + " 的笔记");
				// The title comes from the username extra.
				titles.add(intent.getStringExtra("username") + " 的笔记");
			} else {
				// 传入的 Uid 与当前登录的 Uid 相同，页面标题显示 我的笔记
				titleView.setText("我的笔记");
				titles.add("我的笔记");
			}
			// 隐藏 ViewPagerTitle
			tabStrip.setVisibility(View.GONE);
		} else {
			// 显示方式为 ViewPager（滑动分页），总共4页
			titles.add("我的笔记");
			titles.add("推荐笔记");
			titles.add("最新笔记");
			titles.add("好友笔记");
		}

		LayoutInflater lf = LayoutInflater.from(activity);

		// 为每个标题创建一个列表页面视图
		for (int i = 0; i < titles.size(); i++) {
			// One page view is inflated per title, so pageViews and titles stay index-aligned.
			View pageView = lf.inflate(R.layout.view_pager, null);
			pageViews.add(pageView);
		}

		viewPager.setAdapter(new DiaryPagerAdapter(this));

		// Tabbed mode opens on item 1, the recommended page, and shows its title.
		if (listUserId.equals("0")) {
			titleView.setText(titles.get(1));
			viewPager.setCurrentItem(1);
		}

		// The listener is attached after setCurrentItem(1), so that initial switch does not reach
		// pageChangeListener.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	protected void onPause() {
		super.onPause();
		imageLoader.setPaused(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int currentItemIndex = viewPager.getCurrentItem();
		View pageView = pageViews.get(currentItemIndex);
		PullRefreshListView lv = (PullRefreshListView) pageView.findViewById(R.id.lv);
		// The value returned by getAdapter is cast to DiaryListAdapter and may be null before a
		// page has an adapter.
		DiaryListAdapter adapter = (DiaryListAdapter) lv.getAdapter();
		// Only the tabbed screen reloads an empty page here. A page whose adapter is still null is
		// skipped.
		if (listUserId.equals("0")) {
			if (adapter != null && adapter.isEmpty()) {
				pageView.setTag(R.id.tag_page, Integer.valueOf(1));
				loadDiaries(currentItemIndex, true, true);
			}
		}
		// Reloads the visible page from page 1 after a child activity reported changes.
		if (needsRefresh) {
			needsRefresh = false;
			pageView.setTag(R.id.tag_page, Integer.valueOf(1));
			loadDiaries(currentItemIndex, true, true);
		}
		// Redraws every page that already holds data, not only the visible one.
		for (int i = 0; i < pageViews.size(); i++) {
			pageView = pageViews.get(i);
			lv = (PullRefreshListView) pageView.findViewById(R.id.lv);
			adapter = (DiaryListAdapter) lv.getAdapter();
			if (adapter != null && !adapter.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
    // ViewPager 监听器
    private ViewPager.OnPageChangeListener pageChangeListener = new DiaryPageChangeListener(this);

}
