/*
 * Builds a ViewPager from drawable ids. setPagerResources creates one full-size ImageView per id,
 * stretched to fit, plus one extra blank page at the end. It then attaches the adapter and page
 * listener, which read pages and pageCount. Nothing is shown until setPagerResources is called,
 * because the constructor only creates the adapter.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuideView extends ViewPager {
	private Context context;
	private GuideViewPagerAdapter adapter;
	private OnPageChangeListener pageChangeListener = new GuideViewPageListener(
			this);
	/**
	 * Package-private so the adapter and page listener in this package can read them.
	 */
	View[] pages;
	int pageCount;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adapter = new GuideViewPagerAdapter(this);
	}

	public void setPagerResources(Integer[] resids) {
		// Three ids give four pages; the last one has no image.
		pageCount = resids.length + 1;
		pages = new View[pageCount];
		for (int i = 0; i < pageCount; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i != pageCount - 1) {
				imageView.setImageResource(resids[i]);
			}
			pages[i] = imageView;
		}
		this.setAdapter(adapter);
		this.setOnPageChangeListener(pageChangeListener);
	}

}
