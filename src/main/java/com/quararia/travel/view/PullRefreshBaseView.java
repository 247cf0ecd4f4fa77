/*
 * Wraps a list view in a frame so it can be dragged past its top to refresh and past its bottom to
 * load more, with optional header and footer views shown in the gap. Dragging moves the list and
 * the header or footer content together through scrollTo offsets. On release, a Scroller animates
 * them either to a resting position that keeps the header or footer visible, or back to zero, and
 * computeScroll applies each step. A state field records refresh, load, normal or ended.
 * Subclasses supply the list and the hint, refreshing and status callbacks.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 下拉刷新的View
 */
public abstract class PullRefreshBaseView extends FrameLayout {
	
	protected OnStateChangeListener refreshListener;
	
	/**
	 * 顶部View高度
	 */
	int headerHeight;
	
	/**
	 * 底部View高度
	 */
	int footerHeight;
	
	/**
	 * 顶部View
	 */
	View headerView;
	
	/**
	 * 底部View
	 */
	View footerView; 
	
	/**
	 * ListView
	 */
	AbsListView listView;
	
	/**
	 * 滚动
	 */
	Scroller scroller;
	
	/**
	 * 最后的Y轴坐标
	 */
	private float lastY;
	
	/**
	 * 静止状态
	 */
	private final int stateNormal = 0;
	
	/**
	 * 刷新状态
	 */
	private final int stateRefresh = 1;
	
	/**
	 * 加载状态
	 */
	private final int stateLoad = 2;
	
	/**
	 * 完成状态
	 */
	private final int stateEnded = -1;
	
	/**
	 * 当前状态
	 */
	private int state = stateNormal;
	
	/**
	 * 动画执行时间
	 */
	int scrollDuration = 500;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public PullRefreshBaseView(Context context) {
		super(context);
		this.initView(context, null, 0);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullRefreshBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs, 0);
	}
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PullRefreshBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		this.initView(context, attrs, defStyle);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// 生成ListView
		listView = createListView(context, attrs, defStyle);
		// The list is the first child, so header and footer wrappers added later are drawn above
		// it.
		addView(listView);
		scroller = new Scroller(context);
	}
	
	/**
	 * 创建列表视图
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @return
	 */
	protected abstract AbsListView createListView(Context context, AttributeSet attrs, int defStyle);
	
	/**
	 * 完成延时刷新
	 */
	public final void resetDelayed() {
		// Posts the scroll runnable to the UI thread's queue, to run after scrollDuration, which
		// is 500 ms by default.
		this.postDelayed(new PullRefreshScrollRunnable(this), scrollDuration);
	}
	
	/**
	 * 通知状态
	 * 
	 * @param state
	 */
	protected abstract void notifyState(int state, boolean updateTime);
	
	/**
	 * 添加顶部View
	 * 
	 * @param view
	 */
	public final void addHeader(View view) {
		// A null view is ignored. Otherwise the view is wrapped in a transparent full-size
		// LinearLayout with top gravity. Scrolling that wrapper by headerHeight moves the header
		// content out of sight above, and smaller scroll values reveal it from the top.
		if (view != null) {
			headerView = new LinearLayout(this.getContext());
			headerView.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			
			headerView.setLayoutParams(headerLayoutParams);
			((LinearLayout) headerView).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// 将头部View添加到FrameLayout
			this.addView(headerView);
			// 将View添加到headerView
			((LinearLayout) headerView).addView(view);
			view.getViewTreeObserver().addOnGlobalLayoutListener(new PullRefreshHeaderLayoutListener(this, view));
			bindHeaderFooter(true, headerView);
		}
	}
	
	
	/**
	 * 绑定头部或底部View
	 * 
	 * @param header 是否是顶部
	 * @param view 添加的头部尾部View
	 */
	protected abstract void bindHeaderFooter(boolean header, View view);
	
	/**
	 * 获取状态是否处于活动
	 * 
	 * @param header 是否是顶部
	 * @return
	 */
	public final boolean isStateActive(boolean header) {
		return header ? state == stateRefresh : state == stateLoad;
	}
	
	/**
	 * 重设状态
	 */
	public final void resetState() {
		state = stateNormal;
	}

	/**
	 * 添加底部View
	 * 
	 * @param view
	 */
	public final void addFooter(View view) {
		if (view != null) {
			footerView = new LinearLayout(this.getContext());
			footerView.setBackgroundColor(Color.TRANSPARENT);
			FrameLayout.LayoutParams footerLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			footerView.setLayoutParams(footerLayoutParams);
			((LinearLayout) footerView).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// 将底部View添加到FrameLayout
			this.addView(footerView);
			((LinearLayout) footerView).addView(view);
			view.getViewTreeObserver().addOnGlobalLayoutListener(new PullRefreshFooterLayoutListener(this, view));
			bindHeaderFooter(false, footerView);
		}
	}
	
	/**
	 * 松开提示
	 * 
	 * @param header 是否是顶部
	 */
	protected abstract void onReleaseHint(boolean header);
			
	/**
	 * 下拉提示
	 *  
	 * @param header 是否是顶部
	 */
	protected abstract void onPullHint(boolean header);
	
	/**
	 * 动画滚动回调
	 */
	@Override
	public void computeScroll() {	
		// Runs during drawing. While the release animation is active, each step applies the same
		// offsets a drag would, and invalidate asks for the next step until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			// 滚动Y坐标
			int y = scroller.getCurrY();
			// 滚动ListView
			listView.scrollTo(0, y);
			// Only a non-positive offset moves the header and only a non-negative one moves the
			// footer, so an animation on one side leaves the other untouched.
			if (headerView != null && y <= 0) {
				headerView.scrollTo(0, headerHeight + y);
			}
			
			if (footerView != null && y >= 0) {
				footerView.scrollTo(0, y - footerHeight);
			}
			
			invalidate();
		}
	}
	
	/**
	 * 刷新时提示
	 * 
	 * @param header
	 */
	protected abstract void onRefreshing(boolean header);
	
	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 当ListView移动至顶部底部重置HeaderView,FooterView的移动
		if (listView.getScrollY() == 0) {
			// With the list back at rest, both contents are pushed fully out of view: the header
			// up by headerHeight and the footer down by footerHeight.
			if (headerView != null) {
				headerView.scrollTo(0, headerHeight);
			}
			
			if (footerView != null) {
				footerView.scrollTo(0, -footerHeight);
			}
		}
		
		invalidate();
		super.onDraw(canvas);
	}
	
	/**
	 * 判断头部视图是否处于顶部
	 * 
	 * @return
	 */
	private boolean isHeaderAtTop() {
		if (headerView != null) {
			Adapter adapter = listView.getAdapter();
			// No adapter, or an empty one, counts as at top, so an empty list can still be pulled
			// to refresh. Without a header, this test returns false.
			if (adapter == null || adapter.isEmpty()) {
				return true;
			}
			
		    if (listView.getFirstVisiblePosition() == 0) {
		        final View firstVisibleChild = listView.getChildAt(0);
		        if (firstVisibleChild != null) {
		            return firstVisibleChild.getTop() == 0;
		        }
		    }
		}
		return false;
	}
	
	/**
	 * 判断底部视图是否处于底部
	 * 
	 * @return
	 */
	private boolean isFooterAtBottom() {
		if (footerView != null) {
			Adapter adapter = listView.getAdapter();
			if (adapter == null || adapter.isEmpty()) {
				return false;
			}
			
			int index = listView.getLastVisiblePosition();
		    // 最后一项可见时,判断其底部是否未超出列表
		    if (index == listView.getCount() - 1) {
		        // getChildAt counts visible children, so the position is made relative to the
		        // first visible one. With positions 10 to 19 visible out of 20 items, index 19
		        // maps to child 9.
		        final View lastVisibleChild = listView.getChildAt(index - listView.getFirstVisiblePosition());
		        if (lastVisibleChild != null) {
		            return lastVisibleChild.getBottom() <= listView.getHeight();
		        }
		    }
		}
		return false;
	}
	
	/**
	 * 拦截触摸事件
	 * 
	 * @return 拦截返回True,不拦截返回False
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// After setEnded, nothing is intercepted while the list sits at its end, so the footer
		// pull is not started from there.
		if (state == stateEnded && isFooterAtBottom()) { //判断底部是否滑到底部
			return false;
		}
		
		// 滚动中拦截触发事件
		if (scroller.computeScrollOffset()) {
			return true;
		}
		
		float y = event.getY();
		
		// ACTION_MOVE 触发
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			//已经滑动到最顶部
			if (isHeaderAtTop() && y - lastY > 0) {
				lastY = y;
				return true;
			}			
			
			if (isFooterAtBottom() && y - lastY < 0) {
				lastY = y;
				return true;
			}
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = y;
			// A DOWN while the list is still offset either way, for example with the header held
			// open during a refresh, is taken so the drag continues from that offset.
			if (listView.getScrollY() < 0) {
				return true;
			} else if (listView.getScrollY() > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // 动画滚动中
        if (scroller.computeScrollOffset()) {
            // 接下一个触发事件
            lastY = event.getY();
        } else { // 动画完成 
            float y;

            // 接收触发事件偏移量
            int scrollY = listView.getScrollY();
            // The header case is tested first, so an empty list, which counts only as at top, gets
            // the header pull. Each at-end test is false without its wrapper, so the wrapper
            // scrolled below is present.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                y = event.getY();

                // The finger distance is halved and added to the current offset. Moving the finger
                // down 40 px from offset 0 gives −40/2 + 0 = −20, which reveals 20 px of header.
                int offsetY = (int) ((lastY - y) / 2f + scrollY);
                lastY = y;

                // 顶部
                if (isHeaderAtTop()) {
                    // HeaderView已经完全隐藏时,只拖拽ListView
                    if (offsetY > 0) {
                        offsetY = 0;
                    }

                    // 滚动ListView
                    listView.scrollTo(0, offsetY);
                    // 滚动HeaderView
                    headerView.scrollTo(0, headerHeight + offsetY);

                    // 如果当前没有正在刷新
                    if (state != stateRefresh) {
                        // 如果已经完全拉出Header显示
                        if (Math.abs(offsetY) > headerHeight) {
                            // The hint switches to the release prompt once the pull exceeds
                            // headerHeight. While a refresh is running, neither hint is shown.
                            onReleaseHint(true);
                        } else { // 还没完成拉出Header显示
                            onPullHint(true);
                        }
                    }

                    invalidate();

                    return true;
                }

                // 底部
                if (isFooterAtBottom()) {
                    // Mirrors the header case. The offset cannot go below zero, the footer wrapper
                    // scrolls to offsetY − footerHeight, and the release hint appears past
                    // footerHeight unless a load is running.
                    if (offsetY < 0) {
                        offsetY = 0;
                    }

                    listView.scrollTo(0, offsetY);
                    footerView.scrollTo(0, offsetY - footerHeight);

                    if (state != stateLoad) {
                        if (offsetY > this.footerHeight) {
                            onReleaseHint(false);
                        } else {
                            onPullHint(false);
                        }
                    }

                    invalidate();
                    return true;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A pull beyond the header's height enters refresh once, notifies the subclass and
                // the listener, and animates to −headerHeight so the header stays visible. A
                // shorter pull animates back to zero. With headerHeight 100 and scrollY −150, dy
                // is |100 − 150| = 50, ending at −100.
                if (scrollY < 0) {
                    // 是否已完全拉出Header
                    if (Math.abs(scrollY) > headerHeight) {
                        if (state != stateRefresh) {
                            state = stateRefresh;
                            onRefreshing(true);
                            if (refreshListener != null) {
                                refreshListener.onStateChanged(true);
                            }
                        }

                        // 参数1,2为开始X,Y坐标,3,4为X,Y方向滚动距离
                        scroller.startScroll(0, scrollY, 0, Math.abs(headerHeight + scrollY), scrollDuration);
                    } else {
                        scroller.startScroll(0, scrollY, 0, Math.abs(scrollY), scrollDuration);
                    }
                }

                // The footer works the same way. Beyond footerHeight, the list enters load and
                // settles at footerHeight; otherwise it returns to zero. With scrollY 130 and
                // footerHeight 80, it moves by −50.
                if (scrollY > 0) {
                    if (scrollY > footerHeight) {
                        if (state != stateLoad) {
                            state = stateLoad;
                            onRefreshing(false);
                            if (refreshListener != null) {
                                refreshListener.onStateChanged(false);
                            }
                        }

                        scroller.startScroll(0, scrollY, 0, footerHeight - scrollY, scrollDuration);
                    } else {
                        scroller.startScroll(0, scrollY, 0, -scrollY, scrollDuration);
                    }
                }

                invalidate();
            }
        }

        return true;
    }
	
	/**
	 * 设置完成
	 */
	public void setEnded() {
		state = stateEnded;
		notifyState(stateEnded, false);
	}
	
	/**
	 * 设置失败
	 * 
	 * @param updateTime true.更新时间,false.不更新
	 */
	public void setFailed(boolean updateTime) {
		state = stateNormal;
		// notifyState receives an outcome code: 0 here, 1 from setSuccessed and stateEnded (−1)
		// from setEnded.
		notifyState(0, updateTime);
	}
	
	/**
	 * 设置刷新监听器
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnStateChangeListener listener) {
		this.refreshListener = listener;
	}
	
	/**
	 * 设置成功
	 * 
	 * @param updateTime true.更新时间,false.不更新
	 */
	public void setSuccessed(boolean updateTime) {
		state = stateNormal;
		notifyState(1, updateTime);
	}
}
