/*
 * Shows the passed diary list as a grid of thumbnails, with three columns in portrait and five in
 * landscape; item clicks and scrolling are handled by listeners built with this activity. The list
 * extra must be present, because its size is read at once. Back returns RESULT_OK, which
 * ShowImageActivity treats as keeping its current page.
 */
package com.quararia.travel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;

import java.util.ArrayList;

public class ShowImageThumbnailActivity extends BaseActivity implements
		View.OnClickListener {

	@SuppressWarnings("rawtypes")
	ArrayList<DiaryBean> diaries;

	private GridView gridView;
	private Configuration configuration;

	int count = 0;
	int thumbnailSize = 0;

	private ImageButton backButton;

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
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

		diaries = getIntent().getParcelableArrayListExtra("list");
		count = diaries.size();
		configuration = getResources().getConfiguration();

		setContentView(R.layout.show_image_thumbnail);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		gridView = (GridView) findViewById(R.id.gv);
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏的时候使用三列
			thumbnailSize = (int) (App.screenWidth / 3.0F);
			gridView.setNumColumns(3);
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏的时候使用五列
			thumbnailSize = (int) (App.screenHeight / 5.0F);
			gridView.setNumColumns(5);
		}

		backButton.setOnClickListener(this);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnScrollListener(scrollListener);
		gridView.setAdapter(new ThumbnailAdapter(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the loader's paused flag when leaving, so image loading is not left paused for
		// other screens.
		imageLoader.setPaused(false);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ThumbnailItemClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ThumbnailScrollListener(this);
}
