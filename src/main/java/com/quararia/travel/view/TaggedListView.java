/*
 * Pull-refresh list that pins a snapshot of the current tag row (item view type 1) at the top
 * while scrolling. onScroll finds the first visible tag row, keeps it and its position, and caches
 * a bitmap of it keyed by position. dispatchDraw draws the cached bitmap for that position, or the
 * previous tag's when the list is above it, and slides it up as a tag row reaches the top. Flings
 * also pause ImageLoader.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.quararia.travel.R;
import com.quararia.travel.util.ImageLoader;

import java.util.Iterator;
import java.util.TreeMap;

public class TaggedListView extends PullRefreshListView implements AbsListView.OnScrollListener {

	private int firstVisibleItem;
	private View stickyHeader;
	/**
	 * Keys are Integer list positions in ascending order, which lets dispatchDraw find the tag
	 * that comes before the current one.
	 */
	private TreeMap stickyBitmaps;

	private int stickyPosition = 0;
	private ImageLoader imageLoader;

	public TaggedListView(Context context, AttributeSet att, int defStyle) {
		super(context, att, defStyle);
		initStickyHeader();
	}

	public TaggedListView(Context context, AttributeSet att) {
		super(context, att);
		initStickyHeader();
	}

	public TaggedListView(Context context) {
		super(context);
		initStickyHeader();
	}

	private void initStickyHeader() {
		this.stickyBitmaps = new TreeMap();
		setOnScrollListener(this);
		imageLoader = new ImageLoader();
	}

	protected void dispatchDraw(Canvas canvas) {
		// The row's own date flag shows while the row is on screen below the top and hides once
		// the row reaches or passes the top, where the pinned copy takes its place.
		if ((stickyHeader != null) && (stickyHeader.getTop() >= 0)) {
			this.stickyHeader.findViewById(R.id.tv_date_flag).setVisibility(View.VISIBLE);
		}

		super.dispatchDraw(canvas);
		if ((stickyHeader != null) && (stickyHeader.getTop() <= 0)) {
			this.stickyHeader.findViewById(R.id.tv_date_flag).setVisibility(View.INVISIBLE);
		}
		canvas.save();

		int listIndex = 0;
		if (this.firstVisibleItem < this.stickyPosition) {
			// scrolled above the current tag: show the tag that precedes it
			Iterator keys = this.stickyBitmaps.keySet().iterator();
			while (keys.hasNext()) {
				int key = ((Integer) keys.next()).intValue();
				if (key == this.stickyPosition) {
					break;
				}
				// Ends with the largest cached key below stickyPosition, or 0 when there is none;
				// e.g. keys 3, 10, 17 with stickyPosition 10 give 3.
				listIndex = key;
			}
		} else {
			listIndex = this.stickyPosition;
		}

		int startPoint = 0;
		// While the tag row's top is between 0 and its height, the pinned copy is drawn at top
		// minus height so the row pushes it up; e.g. top 20 and height 50 draw it at -30.
		if ((this.stickyHeader != null) && (this.stickyHeader.getTop() >= 0)
				&& (this.stickyHeader.getTop() <= this.stickyHeader.getHeight()))
			startPoint = this.stickyHeader.getTop() - this.stickyHeader.getHeight();

		// No snapshot is pinned while the first item is at the top, or while none is cached for
		// listIndex.
		if (this.firstVisibleItem != 0 && this.stickyBitmaps.containsKey(Integer.valueOf(listIndex))) {
			Bitmap header = (Bitmap) this.stickyBitmaps.get(Integer.valueOf(listIndex));
			canvas.drawBitmap(header, 0.0F, startPoint, null);
		}

		canvas.restore();
	}

	public void onScrollStateChanged(AbsListView view, int state) {
		if (imageLoader != null) {
			// Image loading pauses only during a fling; idle and touch scrolling resume it through
			// the static setPaused.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				ImageLoader.setPaused(true);
			} else {
				ImageLoader.setPaused(false);
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

		// Stops at the first visible tag row; if none is visible, stickyHeader ends null while
		// stickyPosition keeps its last value.
		for (int i = 0; i < visibleItemCount; i++) {
			if (view.getAdapter().getItemViewType(firstVisibleItem + i) == 1) {
				this.stickyHeader = view.getChildAt(i);
				this.stickyPosition = (firstVisibleItem + i);

				// Each tag position is drawn into a bitmap only once, at the row's current size,
				// and no code here removes it from the map.
				if (!this.stickyBitmaps.containsKey(Integer.valueOf(this.stickyPosition))) {
					Bitmap stickyBitmap = Bitmap.createBitmap(this.stickyHeader.getWidth(),
							this.stickyHeader.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas c = new Canvas(stickyBitmap);
					this.stickyHeader.draw(c);
					this.stickyBitmaps.put(Integer.valueOf(this.stickyPosition), stickyBitmap);
				}
				return;
			}

			this.stickyHeader = null;
		}
	}
}
