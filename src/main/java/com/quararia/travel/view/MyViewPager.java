/*
 * Fixes the pager's look at construction: a background color, a 10-pixel gap between pages and a
 * colored drawable filling that gap.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.quararia.travel.R;

/**
 * 自定义viewpager
 *
 */
public class MyViewPager extends ViewPager{

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 背景颜色
		setBackgroundResource(R.color.bg_color);
		// 页与页之间的间距
		setPageMargin(10);
		// 页与页之间的颜色
		setPageMarginDrawable(R.color.bg_color_title);
	}

}
