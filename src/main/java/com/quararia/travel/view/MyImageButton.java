/*
 * Applies the same touch darkening as the text button to the background. Enabling and disabling
 * filter the foreground image instead and leave the text color alone. The pressed filter lowers
 * red, green and blue by 25 each, and the disabled one by 80.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {

	/**
	 * 原背景
	 */
	private Drawable savedBackground;
	
	/**
	 * 点击时滤镜
	 */
	private final ColorFilter pressedFilter = new ColorMatrixColorFilter(
						new float[] { 1f, 0f, 0f, 0f, -25f, 
									  0f, 1f, 0f, 0f, -25f,
									  0f, 0f, 1f, 0f, -25f,
									  0f, 0f, 0f, 1f,    0f }
					);

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();

		// The filter comes off once a move reaches any edge or goes outside, or on up or cancel.
		// Only a new down puts it back.
		if (action == MotionEvent.ACTION_DOWN) {
			// 保存原始背景
			savedBackground = getBackground().mutate();
			// 添加背景滤镜
			savedBackground.setColorFilter(pressedFilter);
		} else if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
			// 划出边框取消滤镜
			savedBackground.setColorFilter(null);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			savedBackground.setColorFilter(null);
		}

		setBackgroundDrawable(savedBackground);
		return super.onTouchEvent(event);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Works on the foreground image drawable, filtered in place. mutate() keeps the filter off
		// other views sharing the resource.
		Drawable imgDrawable = getDrawable().mutate();
		
		if (enabled) {
			imgDrawable.setColorFilter(null);
		} else {
			ColorFilter disabledFilter = new ColorMatrixColorFilter(
						new float[] { 1f, 0f, 0f, 0f, -80f, 
									  0f, 1f, 0f, 0f, -80f,
									  0f, 0f, 1f, 0f, -80f, 
									  0f, 0f, 0f, 1f,   0f }
					);
			imgDrawable.setColorFilter(disabledFilter);
		}

		// The filtered image stays as it is until the next setEnabled call, and each disabling
		// call builds a new filter object.
		setImageDrawable(imgDrawable);
	}
}
