/*
 * Feeds the activity's prepared page views to a ViewPager, one per tab, with titles from
 * tabTitles. The first time a page is attached, instantiateItem sets up its list's header, footer,
 * adapter, listeners and page tag, and starts loading page 1. destroyItem does nothing, so pages
 * stay attached and later calls skip that setup.
 */
package com.quararia.travel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararia.travel.view.PullRefreshListView;

// page的个数也就是tab的个数
final class TravellerPagerAdapter extends PagerAdapter {
	
	final TravellerListActivity activity;
	
	TravellerPagerAdapter(TravellerListActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		
	}
	
	@Override
	public final void finishUpdate(ViewGroup container) {
		
		// After each update, tab strip children 0 and 2 get the activity as their click listener.
		activity.tabStrip.getChildAt(0).setOnClickListener(activity);
		activity.tabStrip.getChildAt(2).setOnClickListener(activity);
	}
	
	@Override
	public final CharSequence getPageTitle(int position) {
		return activity.tabTitles.get(position);
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pageViews.get(position);	// listView
		// This parent check makes the setup run once per page view, since a view stays in the
		// container once it has been added.
		if (view.getParent() != container) {
			container.addView(view);
			PullRefreshListView listView = (PullRefreshListView) view.findViewById(R.id.lv);
			TextView hintText = (TextView) view.findViewById(R.id.tv);
			hintText.setOnClickListener(activity);
			listView.addHeader(activity.getLayoutInflater().inflate(R.layout.header, null));
			listView.addFooter(activity.getLayoutInflater().inflate(R.layout.footer, null));
			listView.setAdapter(new TravellerAdapter(activity));// 初始化adapter
			// Must be set before loadPage, because TravellerLoadTask unboxes this tag as the
			// page number.
			view.setTag(R.id.tag_page, 1);	// 设置第一页
			listView.setOnRefreshListener(activity.refreshListener);
			listView.setOnItemClickListener(activity.itemClickListener);
			listView.setOnScrollListener(activity.scrollListener);
			activity.loadPage(position, true, true);	// 加载第一页
		}
		return view;
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		
		// Pages are keyed by the view itself, because instantiateItem returns the view.
		return view == object;
	}
	
}
