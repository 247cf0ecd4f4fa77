package com.quararia.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * 
 * 类名：MultiTouchImageView.java<br>
 * 功能：可多点触控的ImageView<br>
 */
public class MultiTouchImageView extends ImageViewTouchBaseView {

	public MultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected MultiTouchGestureListener gestureListener;

	protected GestureDetector gestureDetector;

	protected MultiTouchScaleListener scaleListener;

	protected ScaleGestureDetector scaleGestureDetector;

	protected int touchSlop;

	protected int zoomDirection;

	protected float zoomStep;

	protected float scale;

	/**
	 * 初始化变量
	 */
	@Override
	protected final void init() {
		super.init();
		// Read once here and kept for subclasses. Uses the static form, which returns a fixed
		// value rather than one for this device.
		touchSlop = ViewConfiguration.getTouchSlop();
		gestureListener = new MultiTouchGestureListener(this);
		// With a null handler the detector posts on the looper of the thread running init().
		gestureDetector = new GestureDetector(getContext(), gestureListener,
				null, true);

		scaleListener = new MultiTouchScaleListener(this);
		scaleGestureDetector = new ScaleGestureDetector(getContext(),
				scaleListener);
		scale = 1.0f;
		zoomDirection = 1;
		zoomStep = 0.5f;
	}

	/**
	 * ZOOM IMAGE
	 * 
	 */
	protected final float doubleTapScale(float current, float limit) {

		// Alternates between two results. In the growing phase, with zoomStep 0.5, current 1 and
		// limit 2, the test 2·0.5+1 ≤ 2 holds, so 1.5 is returned. Once the test fails, limit
		// comes back unchanged and the direction flips. The next call resets to 1.0 and starts
		// growing again.
		if (zoomDirection == 1) {
			if (2.0f * zoomStep + current <= limit) {
				limit = current + zoomStep;
			} else {
				zoomDirection = -1;
			}
		} else {
			zoomDirection = 1;
			limit = 1.0f;
		}
		return limit;
	}

	/**
	 * 监听触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// The scale detector sees every event. The gesture detector is fed only when no pinch is
		// running, so a pinch is not also read as a scroll or fling.
		scaleGestureDetector.onTouchEvent(motionevent);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(motionevent);
		}

        switch (motionevent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // Only the last finger lifting gives ACTION_UP. An image left smaller than 1x then
                // snaps back.
                if (getScale() < 1f) {
                    resetZoom();
                }
                break;
        }

        // Always consumes, so the view keeps getting the rest of the gesture.
        return true;
	}
}
