/*
 * Shows travel lists in a ViewPager in one of two modes. A "userId" extra other than "0" gives a
 * single page for that user; otherwise five tabbed pages are shown, with search. onCreate fills
 * tabTitles first and then inflates one page view per title, so pageViews, tabTitles and the pager
 * items share the same indexes. The pager adapter and every listener are built with this activity.
 * Pages are filled through loadPage, which starts a TravelListLoadTask for one tab index.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.view.OnStateChangeListener;
import com.quararia.travel.view.PullRefreshListView;

import java.util.ArrayList;

public class TravelListActivity extends BaseActivity implements View.OnClickListener{
	TextView titleView;
	private ImageButton searchButton;
	RelativeLayout searchBar;
	EditText searchInput;
	ImageButton backButton;
	ImageButton clearSearchButton;
	ViewPager viewPager;
	PagerTabStrip tabStrip;
	/**
	 * Titles in pager order; their count sets how many page views onCreate inflates.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>();
	/**
	 * One inflated view_pager layout per tab, indexed like the pager items; each holds the list
	 * under R.id.lv and the view under R.id.tv that onClick matches.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	// "0" shows the tabbed overview instead of a single user's travels
	String viewedUserId = "0";
	/**
	 * Set from the inherited userId in onCreate, and again before back leaves the overview.
	 */
	String homeUserId;
	String searchName = "";
	/**
	 * Each listener below is constructed with this activity.
	 */
	private TextWatcher searchWatcher = new SearchTextWatcher(this);
	private TextView.OnEditorActionListener searchActionListener = new SearchEditorActionListener(this);
	OnStateChangeListener refreshListener = new PageRefreshListener(this);
	AdapterView.OnItemClickListener itemClickListener = new TravelItemClickListener(this);
	AbsListView.OnScrollListener scrollListener = new TravelScrollListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener = new TravelPageChangeListener(this);
	
	
	@Override
	public void onBackPressed() {
		// Order matters: an open search bar is closed first and the title and search button come
		// back, so back never leaves the screen while searching.
		if (searchBar.getVisibility() == View.VISIBLE){
			searchBar.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			CommonUtils.hideKeyboard(activity, backButton);
		}else if(viewedUserId.equals("0")){
			homeUserId=userId;
			Intent intent=new Intent(this,IndexActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			// A single user's list finishes as usual.
			super.onBackPressed();
		}
			
		
	}
	
	@Override
	public void onClick(View v){
		if (v == backButton){
			onBackPressed();
		}	
		// The current page is looked up on every click; tapping its R.id.tv child resets that
		// page's tag to 1 and reloads the current tab with both flags true.
		View pageView = pageViews.get(viewPager.getCurrentItem());
		if (v == pageView.findViewById(R.id.tv)){
			pageView.setTag(R.id.tag_page, 1);
			loadPage(viewPager.getCurrentItem(), true, true);
		}
		if (v == searchButton){
			titleView.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			searchInput.requestFocus();
			CommonUtils.showKeyboard(this, searchInput);
		}
		if (v == clearSearchButton)
			searchInput.setText("");
		// A tab-strip label switches the pager with smooth scrolling to the tab whose title equals
		// the label text; child 0 is compared with titles 0 to 3 and child 2 with titles 1 to 4.
		// For example, if child 2 reads tabTitles.get(3), the pager moves to item 3.
		if (v == tabStrip.getChildAt(0)) { 
			String title=((TextView)v).getText().toString();
			if(title.equals(tabTitles.get(0)))
				viewPager.setCurrentItem(0,true);
			else if(title.equals(tabTitles.get(1)))
				viewPager.setCurrentItem(1,true);
			else if(title.equals(tabTitles.get(2)))
				viewPager.setCurrentItem(2,true);
			else if(title.equals(tabTitles.get(3)))
				viewPager.setCurrentItem(3,true);
		}
		if (v == tabStrip.getChildAt(2)) { 
			String title=((TextView)v).getText().toString();
			if(title.equals(tabTitles.get(1)))
				viewPager.setCurrentItem(1,true);
			else if(title.equals(tabTitles.get(2)))
				viewPager.setCurrentItem(2,true);
			else if(title.equals(tabTitles.get(3)))
				viewPager.setCurrentItem(3,true);
			else if(title.equals(tabTitles.get(4)))
				viewPager.setCurrentItem(4,true);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_list);
        homeUserId=userId;
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        searchButton = (ImageButton) findViewById(R.id.ib_search);
        searchBar = (RelativeLayout)findViewById(R.id.rl_search);
        searchInput = (EditText)findViewById(R.id.et_search);
        clearSearchButton = (ImageButton)findViewById(R.id.ib_clear);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        tabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnEditorActionListener(searchActionListener);
        Intent intent = this.getIntent();
        // A missing extra keeps the overview default "0".
        String userIdExtra = intent.getStringExtra("userId");
        if(userIdExtra != null)
        	viewedUserId=userIdExtra;
		// Single-user mode: no search button, one tab and a hidden tab strip. The title is the
		// fixed own-travels label when the viewed id equals the logged-in user, otherwise the
		// "username" extra plus a suffix.
		if (!viewedUserId.equals("0")){
            searchButton.setVisibility(View.GONE);
            if (!viewedUserId.equals(userId))
            {
            	titleView.setText(intent.getStringExtra("username")+" 的旅行");
            	tabTitles.add(intent.getStringExtra("username")+" 的旅行");
            }
            else
            {
            	titleView.setText("我的旅行");
            	tabTitles.add("我的旅行");
            }
            
            tabStrip.setVisibility(View.GONE);
        }
        else{
        	// Overview: five tabs in this order, and these indexes are the ones onClick's label
        	// chains and loadPage's tabIndex refer to.
        	searchButton.setVisibility(View.VISIBLE);
        	tabTitles.add("我的旅行");
        	tabTitles.add("推荐旅行");
        	tabTitles.add("最新旅行");
        	tabTitles.add("好友旅行");
        	tabTitles.add("搜索旅行");
        }
       
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating after the titles are final keeps exactly one page view per title.
        for (int i = 0; i < this.tabTitles.size(); i++)
            pageViews.add(inflater.inflate(R.layout.view_pager, null));
        viewPager.setAdapter(new TravelPagerAdapter(this));
		// The overview opens on tab 1 with its title, not on tab 0; single-user mode stays on its
		// only item, 0.
		if(viewedUserId.equals("0"))
		{
			titleView.setText(this.tabTitles.get(1));
			viewPager.setCurrentItem(1);
		}
		// The listener is attached after setCurrentItem(1), so that first move is not reported to
		// it.
		viewPager.setOnPageChangeListener(pageChangeListener);
    }

	
    @Override
	protected void onPause() {
        super.onPause();
		this.imageLoader.setPaused(false);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Only the overview reloads here, and only when the current page's adapter exists and is
        // empty; a list with no adapter yet is left alone.
        View pageView = pageViews.get(viewPager.getCurrentItem());
		PullRefreshListView listView = (PullRefreshListView)pageView.findViewById(R.id.lv);
		TravelListAdapter adapter = (TravelListAdapter)listView.getAdapter();
		if (viewedUserId.equals("0") && adapter != null && adapter.isEmpty()){
			pageView.setTag(R.id.tag_page, 1);
			loadPage(viewPager.getCurrentItem(), true, true);
		}
		// Every page with a non-empty adapter then gets notifyDataSetChanged, so its rows re-bind
		// on return.
		for (int i = 0; i < pageViews.size(); i++) {
			View view = pageViews.get(i);
			listView = (PullRefreshListView)view.findViewById(R.id.lv);
			adapter = (TravelListAdapter)listView.getAdapter();
			if (adapter != null && !adapter.isEmpty())
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The task takes override before showRefreshTip, the reverse of this
	 * method's order.
	 */
	void loadPage(int tabIndex, boolean showRefreshTip, boolean override){
        new TravelListLoadTask(TravelListActivity.this, tabIndex, override, showRefreshTip).execute();
    }
}
