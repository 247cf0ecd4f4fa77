/*
 * Draws its own indicator for a pager title strip: a colored bar under the current title, plus a
 * thin full-width underline in the same color. The bar is fully opaque when that title is centered
 * and fades toward either edge. Sizes are converted from dp with the app's density when the strip
 * is built.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quararia.travel.R;
import com.quararia.travel.app.App;

/**
 * 自定义PagerTabStrip
 * 
 */
public class MyPagerTabStrip extends PagerTabStrip {
	
	/**
	 * 绘制画笔
	 */
	private Paint paint = new Paint();
	
	/**
	 * 当前活动标签下方条平
	 */
	private int indicatorHeight;
	
	/**
	 * 底线条高度
	 */
	private int underlineHeight;
	
	/**
	 * 活动标签底下条与文字两侧距离的距离
	 */
	private int indicatorPadding;
	
	/**
	 * 当前活动标签下方条透明度
	 */
	private int alpha = 0xFF;
	
	/**
	 * 条平颜色
	 */
	private int stripColor;
	
	public MyPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 2, 3dp gives 6 px,
		// 1dp gives 2 px and 16dp gives 32 px.
		indicatorHeight = (int) (App.density * 3 + 0.5f);
		underlineHeight = (int) (App.density + 0.5f);
		indicatorPadding = (int) (App.density * 16 + 0.5f);
		stripColor = getResources().getColor(R.color.bg_color_title);
		
		setBackgroundResource(R.drawable.bg_pager_tab_strip);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(stripColor);
		setPadding(0, 4, 0, 4);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();
		
		View currentTab =  getChildAt(1);
		
		int left = currentTab.getLeft();
		int right = currentTab.getRight();
		
		//计算当前活动标签下方条平透明度
		int center = (right - left) / 2 + left;
		// Opacity is 255 at the middle and falls to 0 at each edge. With width 480 and center 120,
		// the result is 120 × 255/240 = 127.
		if (center * 2 <= width) {
			alpha = (int) (center * (0xFF / ((float) width / 2)) );
		} else {
			alpha = (int) ((width - center) * (0xFF / ((float) width / 2)));
		}

		//绘制标签底下条半透明条平
		paint.setColor(((alpha << 24) | (stripColor & 0x00FFFFFF)) );
		canvas.drawRect(left - indicatorPadding, height - indicatorHeight, right + indicatorPadding, height, paint);

		//底层线
		paint.setColor(stripColor);
		canvas.drawRect(0, height - underlineHeight, width, height, paint);
	}
}
