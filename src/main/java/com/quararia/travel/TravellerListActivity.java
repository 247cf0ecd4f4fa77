/*
 * Shows lists of travellers in a ViewPager. A "userId" extra other than "0" gives one page of that
 * user's followings or fans, chosen by the "type" extra; otherwise three tabbed pages with search
 * are shown. tabTitles is filled first and one page view is inflated per title, so pageViews,
 * tabTitles and the pager items share indexes. The pager adapter and every listener are built with
 * this activity. Pages are filled through loadPage, which starts a TravellerLoadTask for one tab
 * index.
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

public class TravellerListActivity  extends BaseActivity implements View.OnClickListener{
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
	 * One view_pager layout per tab, indexed like the pager items; each holds the R.id.lv list and
	 * the R.id.tv view that onClick matches.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	String searchName = "";
	// "0" shows the tabbed overview instead of a single user's followings or fans
	String viewedUserId = "0";
	/**
	 * Set from the inherited userId in onCreate, and again before back leaves the overview.
	 */
	String homeUserId;
	/**
	 * Each listener below is constructed with this activity.
	 */
	private TextWatcher searchWatcher = new TravellerSearchTextWatcher(this);
	private TextView.OnEditorActionListener searchActionListener = new TravellerSearchEditorActionListener(this);
	OnStateChangeListener refreshListener = new TravellerPageRefreshListener(this);
	private ViewPager.OnPageChangeListener pageChangeListener = new TravellerPageChangeListener(this);
	AdapterView.OnItemClickListener itemClickListener = new TravellerItemClickListener(this);
	AbsListView.OnScrollListener scrollListener = new TravellerScrollListener(this);
	
	@Override
	public void onBackPressed() {
		// An open search bar is closed before anything else, so back only leaves the screen once
		// search is hidden.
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
		// page's tag to 1 and reloads the current tab with the refresh tip and override both true.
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
		// the label text; child 0 is compared with titles 0 and 1 and child 2 with titles 1 and 2.
		// For example, if child 0 reads tabTitles.get(1), the pager moves to item 1.
		if (v == tabStrip.getChildAt(0)) { 
			String title=((TextView)v).getText().toString();
			if(title.equals(tabTitles.get(0)))
				viewPager.setCurrentItem(0,true);
			else if(title.equals(tabTitles.get(1)))
				viewPager.setCurrentItem(1,true);
		}
		if (v == tabStrip.getChildAt(2)) { 
			String title=((TextView)v).getText().toString();
			if(title.equals(tabTitles.get(1)))
				viewPager.setCurrentItem(1,true);
			else if(title.equals(tabTitles.get(2)))
				viewPager.setCurrentItem(2,true);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traveller_list);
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
        String userIdExtra = intent.getStringExtra("userId");
        // A missing extra keeps the overview default "0".
        if(userIdExtra !=null){
        	viewedUserId=userIdExtra;
        }
        // Single-user mode: no search button and a hidden tab strip. The title gets the fixed "my"
        // wording when the viewed id equals the logged-in user, otherwise the "username" extra
        // plus a suffix.
        if (!viewedUserId.equals("0")){
            searchButton.setVisibility(View.GONE);
            String type=intent.getStringExtra("type");
           
            // "gz" gives the followings title and "fs" the fans title. The two checks are
            // independent, so with any other type no title is added and no page view is inflated.
            if(type.equals("gz")){
            	if (viewedUserId.equals(userId)){
                	titleView.setText("我的关注");
                	tabTitles.add("我的关注");
                }else{
                	titleView.setText(intent.getStringExtra("username")+" 的关注");
                	tabTitles.add(intent.getStringExtra("username")+" 的关注");
                }
            }
            if(type.equals("fs")){
            	if (viewedUserId.equals(userId)){
                	titleView.setText("我的粉丝");
                	tabTitles.add("我的粉丝");
                }else{
                	titleView.setText(intent.getStringExtra("username")+" 的粉丝");
                	tabTitles.add(intent.getStringExtra("username")+" 的粉丝");
                }
            }
            
            tabStrip.setVisibility(View.GONE);
        }
        else{
        	// Overview: three tabs in this order, and these indexes are the ones onClick's label
        	// chains and loadPage's tabIndex refer to.
        	searchButton.setVisibility(View.VISIBLE);
        	tabTitles.add("我的旅友");
        	tabTitles.add("推荐旅友");
        	tabTitles.add("搜索旅友");
        }
       
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating after the titles are final keeps exactly one page view per title.
        for (int i = 0; i < this.tabTitles.size(); i++)
            pageViews.add(inflater.inflate(R.layout.view_pager, null));
        viewPager.setAdapter(new TravellerPagerAdapter(this));
		// The overview opens on tab 1 with its title; single-user mode stays on item 0.
		if(viewedUserId.equals("0"))
		{
			titleView.setText(this.tabTitles.get(1));
			viewPager.setCurrentItem(1);
		}
		// Attached after setCurrentItem(1), so that first move is not reported to the listener.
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
        // empty.
        View pageView = pageViews.get(viewPager.getCurrentItem());
		PullRefreshListView listView = (PullRefreshListView)pageView.findViewById(R.id.lv);
		TravellerAdapter adapter = (TravellerAdapter)listView.getAdapter();
		if (viewedUserId.equals("0") && adapter != null && adapter.isEmpty()){
			pageView.setTag(R.id.tag_page, 1);
			loadPage(viewPager.getCurrentItem(), true, true);
		}
		// Every page with a non-empty adapter then gets notifyDataSetChanged, so its rows re-bind
		// on return.
		for (int i = 0; i < pageViews.size(); i++) {
			View view = pageViews.get(i);
			listView = (PullRefreshListView)view.findViewById(R.id.lv);
			adapter = (TravellerAdapter)listView.getAdapter();
			if (adapter != null && !adapter.isEmpty())
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The task takes override before showRefreshTip, the reverse of this
	 * method's order.
	 */
	void loadPage(int tabIndex, boolean showRefreshTip, boolean override){
        new TravellerLoadTask(TravellerListActivity.this, tabIndex, override, showRefreshTip).execute();
    }
}
