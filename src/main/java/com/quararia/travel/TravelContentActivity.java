/*
 * Lists the diary entries of one travel plan. The plan arrives either as a TravelBean under the
 * "tb" extra or as "travel_name" and "oid" string extras. A bean also puts a placeholder DiaryBean
 * with an empty id at the head of diaries and keeps rowCount at 1; without a bean, rowCount is 0.
 * Loading runs through TravelDetailLoadTask. The adapter, both list listeners and the task are
 * each built with this activity, and the list state sits in its package-private fields, which they
 * can reach from the same package.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.view.OnStateChangeListener;
import com.quararia.travel.view.TaggedListView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * 足迹列表
 */
public class TravelContentActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView travelNameView;// 游动计划的名称
	private ImageButton backButton;// 返回按钮
	TaggedListView travelListView;// 显示足迹列表
	private Button indexButton;// 跳转到首页的按钮

	ArrayList<DiaryBean> diaries = new ArrayList<DiaryBean>();
	ArrayList routeList = new ArrayList();
	TravelBean travelBean;// 旅游计划的实体
	LinearLayout progressLayout; // 底部进度
	TextView progressText;// 底部进度显示文字
	ProgressBar progressBar;// 底部进度显示条
	int rowCount = 1;// 列表显示的行数
	int pageNumber = 1;
	TravelContentAdapter travelAdapter;
	TreeSet seenDates = new TreeSet();
	
	private OnStateChangeListener refreshListener = new LoadMoreListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new DiaryItemClickListener(this);

	private String viewedTravelName;// 游动计划的名称
	String oid;// 游动计划oid
	String staticMapUrl;

	/**
	 * Each call builds and executes a new TravelDetailLoadTask and passes isRefresh through
	 * unchanged.
	 */
	void loadDiaries(boolean isRefresh) {
		new TravelDetailLoadTask(this, isRefresh).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 rebuilds the list from scratch in this order. It clears the date set,
		// row count and entries, and notifies the adapter while the list is empty. Then it puts
		// the placeholder back at index 0 and reloads from page 1 as a refresh.
		if (resultCode == 200) {
			seenDates.clear();
			rowCount = 1;
			diaries.clear();
			travelAdapter.notifyDataSetChanged();
			DiaryBean bean = new DiaryBean();
			bean.id = "";
			diaries.add(bean);
			pageNumber = 1;
			loadDiaries(true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		} else if (view == indexButton) {
			// With sessionCount 0, MyActivityGroup starts with the action "0,"; otherwise
			// IndexActivity starts. CLEAR_TOP with SINGLE_TOP finishes any activities above an
			// existing instance of the target and hands the intent to that instance instead of
			// creating a new one.
			if (AppConfig.sessionCount == 0) {
				Intent intent = new Intent(this, MyActivityGroup.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction(AppConfig.sessionCount + ",");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, IndexActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		} else if (view == progressLayout) {
			// Tapping the footer progress row restarts loading at page 1 as a refresh.
			pageNumber = 1;
			loadDiaries(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_content);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		indexButton = (Button) findViewById(R.id.bt_index);
		travelNameView = (TextView) findViewById(R.id.tv_travel_name);
		travelListView = (TaggedListView) findViewById(R.id.lv_travels);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
		// Starts disabled, so taps on the progress row do not reach onClick until something
		// enables it.
		progressLayout.setEnabled(false);
		progressText = ((TextView) progressLayout.findViewById(R.id.tv));
		progressBar = ((ProgressBar) progressLayout.findViewById(R.id.pb));
		// 取得传递过来的参数
		travelBean = getIntent().getParcelableExtra("tb"); // 游动计划的实体
		viewedTravelName = getIntent().getStringExtra("travel_name"); // 游动计划名称
		oid = getIntent().getStringExtra("oid"); // 游动计划oid
		if (travelBean != null) {
			DiaryBean bean = new DiaryBean();
			bean.id = "";
			diaries.add(bean);
			// The bean's name and oid replace the string extras read just above.
			viewedTravelName = travelBean.name;
			oid = travelBean.oid;
		} else {
			rowCount = 0;
		}
		travelNameView.setText(viewedTravelName);// 设置游动计划名称
		travelListView.addFooter(getLayoutInflater().inflate(
				R.layout.footer, null)); // 添加列表底部视图
		this.travelAdapter = new TravelContentAdapter(this);
		travelListView.setAdapter(travelAdapter);
		travelListView.setOnRefreshListener(refreshListener);
		travelListView.setOnItemClickListener(itemClickListener);
		progressLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		indexButton.setOnClickListener(this);
		// The first load runs only after the adapter and listeners are attached.
		loadDiaries(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.setPaused(false);
	}
}
