/*
 * Horizontal pager that lays its children out in a row, each sized exactly to the group, and moves
 * between them by scrolling the group itself. A drag scrolls by the finger's delta. On release,
 * the group snaps to a page chosen by fling speed or by the nearest page, animated by Scroller
 * through computeScroll. computeScroll also highlights one of the indicator views given through
 * setViewsAndResources, switching to the neighbour once the scroll passes half a page.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class GuideViewGroup extends ViewGroup {
	private VelocityTracker velocityTracker;

	private Scroller scroller;

	/**
	 * Set as soon as a snap starts, not when it ends, so the indicator logic compares against the
	 * target page.
	 */
	private int currentPage = 0;

	private View[] pageViews = null;
	private int[] pageBackgrounds = null;

	float touchDownX = 0F;
	float lastTouchX = 0F;

	public GuideViewGroup(Context context, AttributeSet att) {
		super(context, att);

		scroller = new Scroller(context);
	}

	/**
	 * Clamps the target to 0 through childCount-1 (0 when there are no children). The duration is
	 * twice the pixel distance, so moving 720 px takes 1440 ms.
	 */
	private void scrollToPage(int toPage) {
		toPage =   Math.max(0, Math.min(toPage, getChildCount() - 1));
		if ( getScrollX() != (getWidth() * toPage)) {
			final int delta = toPage * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) *2);
			currentPage = toPage; 
			
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; postInvalidate requests the next frame until the
		// Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}

		// pageBackgrounds[0] marks the highlighted indicator and [1] all the others. With width
		// 720 and currentPage 1, a scrollX above 1080 highlights index 2, one below 360 highlights
		// index 0, and anything else highlights index 1.
		if (pageViews != null && pageBackgrounds != null) {

			if (getScrollX() > getWidth() * currentPage + (getWidth() / 2)) {
				for (int i = 0; i < pageViews.length; i++) {
					if (i == currentPage + 1) {
						pageViews[i].setBackgroundResource(pageBackgrounds[0]);
					} else {
						pageViews[i].setBackgroundResource(pageBackgrounds[1]);
					}
				}
			} else if (getScrollX() < getWidth() * currentPage - (getWidth() / 2)) {
				for (int i = 0; i < pageViews.length; i++) {
					if (i == currentPage - 1) {
						pageViews[i].setBackgroundResource(pageBackgrounds[0]);
					} else {
						pageViews[i].setBackgroundResource(pageBackgrounds[1]);
					}
				}
			} else {
				for (int i = 0; i < pageViews.length; i++) {
					if (i == currentPage) {
						pageViews[i].setBackgroundResource(pageBackgrounds[0]);
					} else {
						pageViews[i].setBackgroundResource(pageBackgrounds[1]);
					}
				}
			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();

		// Visible children are placed side by side from x = 0. GONE children take no space.
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Both dimensions must be exact, such as match_parent or a fixed size, or measuring
		// throws.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets the group's own exact specs, so page i starts at i times the width,
			// which the scroll math relies on.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tracker is obtained lazily per gesture and recycled on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap stops the animation where it is.
			if (!scroller.isFinished())
				scroller.abortAnimation();
			touchDownX = x;
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Blocks dragging right on the first page and left on the last page, judged by the
			// total movement since the touch went down.
			if (!(currentPage == 0 && x - touchDownX >= 0)
					&& !(currentPage == getChildCount() - 1 && x - touchDownX <= 0)) {
				// The finger moving right gives a negative delta, which scrolls the content left.
				float deltaX = lastTouchX - x;
				lastTouchX = x;
				scrollBy((int) (deltaX), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// Velocity is in pixels per second. More than 600 to the right goes back one page, and
			// more than 600 to the left goes forward one page.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			if (velocityX > 600 && currentPage > 0) {
				scrollToPage(currentPage - 1);
			} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
				scrollToPage(currentPage + 1);
			} else {
				int width = getWidth();
				int scrollX = getScrollX();
				// Rounds to the nearest page: with width 720, a scrollX of 1000 gives (1000 + 360)
				// / 720 = 1.
				int page = (scrollX + (width / 2)) / width;
				scrollToPage(page);
			}

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		default:
			break;
		}
		// Consumes every event so the whole gesture is delivered here.
		return true;
	}

	/**
	 * computeScroll indexes pageBackgrounds[0] and [1], so at least two resources are needed once
	 * both arrays are set.
	 */
	public void setViewsAndResources(View[] pageViews, int[] pageBackgrounds) {
		this.pageViews = pageViews;
		this.pageBackgrounds = pageBackgrounds;
	}
}
