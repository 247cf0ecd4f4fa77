/*
 * Lets the user stretch the top image of the user page by dragging a finger. Each move changes the
 * header height by half of the finger travel, kept within the activity's topImageHeight and
 * topImageMaxHeight. Lifting the finger starts a HeaderSettleThread that shrinks the header back.
 * lastTouchY and headerHeight are volatile and are shared with that thread.
 */
package com.quararia.travel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

final class HeaderDragListener implements View.OnTouchListener {
	
	final UserInfoActivity activity;
	
	volatile float lastTouchY;
	
	volatile int headerHeight;
	private int dragDelta;
	private int action;

	HeaderDragListener(UserInfoActivity activity) {
		
		this.activity = activity;
		lastTouchY = 0;
		
		headerHeight = this.activity.topImageHeight;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {	
		
		action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {									// 手指下压屏幕
			lastTouchY = event.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {								// 手指在屏幕上滑动
			// A move with no recorded start point (lastTouchY of 0) takes its own position as the
			// start, so its delta is 0.
			if (lastTouchY == 0) {
				lastTouchY = event.getRawY();
			}
			dragDelta = (int) (event.getRawY() - lastTouchY);
			// The header grows by half the finger travel; for example, a 40 px drag adds 20. The
			// result is then clamped between topImageHeight and topImageMaxHeight.
			headerHeight += dragDelta / 2;
			
			if (headerHeight > activity.topImageMaxHeight) {
				headerHeight = activity.topImageMaxHeight;	
			}
			if (headerHeight < activity.topImageHeight) {
				headerHeight = activity.topImageHeight;
			}
			
			if (((activity.topImageView.getHeight() >= activity.topImageHeight)
					&& (activity.topImageView.getHeight() <= activity.topImageMaxHeight))) {	// 只在允许的高度范围内调整
				activity.topImageView.setLayoutParams(new LinearLayout.LayoutParams(activity.topImageView.getWidth(), headerHeight));
			}
			
			lastTouchY = event.getRawY();
			
		} else if (action == MotionEvent.ACTION_UP) {								// 手指抬起
			// The settle thread keeps running only while lastTouchY is 0. A new ACTION_DOWN sets
			// it to the touch position, which ends that loop.
			lastTouchY = 0;
			new HeaderSettleThread(this).start();									// 启动自我更改Header
		}
		
		return true;
	}
	
}
