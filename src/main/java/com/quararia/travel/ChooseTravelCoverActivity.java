/*
 * Shows a travel's pictures in a three-column grid so one can be chosen as its cover. The travel
 * comes in as the "tb" extra, and loadCovers sends its oid with the current page in a
 * showTravelDetail request. The response handler, the scroll listener and the item listener each
 * receive this activity, which holds covers, page, itemWidth and the progress bar.
 */
package com.quararia.travel;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.TravelBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseTravelCoverActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private GridView coverGrid;
	ProgressBar progressBar;
	TravelBean travel;
	/**
	 * page starts at 0 and is sent as is. itemWidth is a third of the screen width, so 1080 pixels
	 * gives 360.
	 */
	int coverCount = 0,itemWidth = 0,page = 0;
	ArrayList covers = new ArrayList();
	ChooseTravelCoverAdapter coverAdapter = new ChooseTravelCoverAdapter(this);
	private AdapterView.OnItemClickListener itemClickListener = new CoverItemClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ChooseTravelCoverScrollListener(this);

	// requests the current page of the travel's pictures
	static void loadCovers(ChooseTravelCoverActivity activity) {
		// The bar is shown before each page request.
		activity.progressBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "showTravelDetail");
		params.put("oid", activity.travel.oid);
		params.put("page", activity.page + "");
		activity.apiClient.request(params, new ChooseTravelCoverResponseHandler(activity));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout, because loadCovers needs travel.oid.
		travel = getIntent().getParcelableExtra("tb");
		setContentView(R.layout.choose_travel_cover);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		progressBar = (ProgressBar)findViewById(R.id.pb);
		coverGrid = (GridView)findViewById(R.id.gv);
		// Matches the three columns set below, truncated to whole pixels.
		itemWidth = (int) (App.screenWidth / 3f);
		coverGrid.setNumColumns(3);
		backButton.setOnClickListener(this);
		coverGrid.setOnItemClickListener(itemClickListener);
		coverGrid.setAdapter(coverAdapter);
		coverGrid.setOnScrollListener(scrollListener);
	}
}
