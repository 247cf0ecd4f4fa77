/*
 * Gives a button a pressed look by darkening its background with a color filter while a touch is
 * down inside it. It also gives a disabled look, with a stronger darkening and a different text
 * color. Both effects filter the mutated background drawable in place and then set it back as the
 * background.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.quararia.travel.R;

public class MyButton extends Button {
	/**
	 * 原背景
	 */
	private Drawable savedBackground;
	
	/**
	 * 点击背景滤镜
	 */
	private final ColorFilter pressedFilter = new ColorMatrixColorFilter(
						new float[] { 1f, 0f, 0f, 0f, -25f, 
									  0f, 1f, 0f, 0f, -25f,
									  0f, 0f, 1f, 0f, -25f,
									  0f, 0f, 0f, 1f,    0f }
					);

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 监听触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();

		// ACTION_DOWN applies the pressed filter, which subtracts 25 from each of red, green and
		// blue and leaves alpha. A move whose point reaches an edge or goes outside removes it, as
		// does an up or a cancel. Moving back inside does not restore it; only a new down does.
		if (action == MotionEvent.ACTION_DOWN) {
			//得到按钮原背景
			savedBackground = getBackground().mutate();
			//为按钮原背景添加滤镜
			savedBackground.setColorFilter(pressedFilter);
		} else if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
			//去掉滤镜
			savedBackground.setColorFilter(null);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			//去掉滤镜
			savedBackground.setColorFilter(null);
		}
		
		//设置背景滤镜
		setBackgroundDrawable(savedBackground);
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Filters the current background drawable in place, so the change persists until the next
		// setEnabled call. mutate() keeps the filter off other views sharing the resource.
		Drawable background = getBackground().mutate();

		if (enabled) {
			setTextColor(Color.WHITE);
			background.setColorFilter(null);
		} else {
			setTextColor(getResources().getColor(R.color.text_color_dialog));
			// Subtracts 80 from each color channel, much darker than the pressed filter's 25, and
			// leaves alpha as it is.
			ColorFilter disabledFilter = new ColorMatrixColorFilter(
						new float[] { 1f, 0f, 0f, 0f, -80f, 
									  0f, 1f, 0f, 0f, -80f,
									  0f, 0f, 1f, 0f, -80f, 
									  0f, 0f, 0f, 1f,   0f }
					);
			background.setColorFilter(disabledFilter);
		}

		setBackgroundDrawable(background);
	}
}
