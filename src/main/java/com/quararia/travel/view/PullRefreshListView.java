/*
 * Concrete pull-to-refresh list backed by a plain ListView. It looks up a progress bar and a text
 * view inside the header and footer wrappers. It then changes their text, color and progress
 * visibility for the pull, release and refreshing phases, and forwards adapter, selection, click
 * and scroll calls to the inner list. Outcome notifications are sent as messages to a handler
 * instead of changing the views directly.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararia.travel.R;

/**
 * 下拉刷新ListView
 */
public class PullRefreshListView extends PullRefreshBaseView {
	
	/**
	 * ListView
	 */
	protected ListView innerListView;
	
	/**
	 * 顶部进度
	 */
	ProgressBar headerProgress;
	
	/**
	 * 顶部文字
	 */
	TextView headerText;
	
	/**
	 * 底部进度
	 */
	ProgressBar footerProgress;
	
	/**
	 * 底部文字
	 */
	TextView footerText;
	
	/**
	 * 普通颜色
	 */
	private int normalColor;
	
	/**
	 * 松开颜色
	 */
	private int releaseColor;
	
	/**
	 * 成功颜色
	 */
	int successColor;
	
	/**
	 * 失败颜色
	 */
	int failColor;
	
	/**
	 * 处理器
	 */
	private Handler handler = new PullRefreshHandler(this);

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public PullRefreshListView(Context context) {
		super(context);
		// Colors load after the base constructor, which has already built the list.
		this.loadColors(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.loadColors(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.loadColors(context);
	}

	/**
	 * 加载颜色
	 * 
	 * @param context
	 */
	private void loadColors(Context context) {
		normalColor = context.getResources().getColor(R.color.normal);
		releaseColor = context.getResources().getColor(R.color.up);
		successColor = context.getResources().getColor(R.color.success);
		failColor = context.getResources().getColor(R.color.fail);
	}

	/**
	 * 创建ListView视图方法
	 */
	@Override
	protected final AbsListView createListView(Context context, AttributeSet attrs, int defStyle) {		
		// Runs inside the base constructor, before this class's field initializers. innerListView
		// must therefore keep having no initializer, or this value would be overwritten. A zero
		// defStyle selects the two-argument ListView constructor.
		if (defStyle == 0) {
			innerListView = new ListView(context, attrs);
		} else {
			innerListView = new ListView(context, attrs, defStyle);
		}
		return innerListView;
	}

	/**
	 * 通知状态方法
	 */
	@Override
	protected final void notifyState(int state, boolean updateTime) {
		// what carries the outcome code and obj carries the boxed updateTime flag. The handler
		// decides how the views change.
		Message message = handler.obtainMessage(state, updateTime);
		message.sendToTarget();
	}

	/**
	 * 绑定头部和底部视图
	 */
	@Override
	protected final void bindHeaderFooter(boolean header, View view) {
		if (header) {
			// Looked up inside the wrapper. An id that is not found leaves the field null, and the
			// hint methods skip that end when its text view is null.
			headerProgress = (ProgressBar) view.findViewById(R.id.pb_header);
			headerText = (TextView) view.findViewById(R.id.tv_refresh);
		} else {			
			footerProgress = (ProgressBar) view.findViewById(R.id.pb_footer);
			footerText = (TextView) view.findViewById(R.id.tv_load_next);
		}
	}

	/**
	 * 松开提示方法
	 */
	@Override
	protected final void onReleaseHint(boolean header) {
		if (header) {
			if (headerText != null) {
				headerText.setTextColor(releaseColor);
				headerText.setText("松开进行刷新");
			}
		} else if (footerText != null) {
			footerText.setTextColor(releaseColor);
			footerText.setText("松开加载更多");
		}
	}
	
	/**
	 * Reads through to the inner list, the same list whose adapter the base class checks for its
	 * at-top and at-bottom tests.
	 */
	public final ListAdapter getAdapter() {
		return innerListView.getAdapter();
	}

	/**
	 * 下拉方法
	 */
	@Override
	protected final void onPullHint(boolean header) {
		if (header) {
			if (headerText != null) {
				headerProgress.setVisibility(View.GONE);
				headerText.setTextColor(normalColor);
				headerText.setText("下拉进行刷新");
			}
		} else if (footerText != null) {
			footerProgress.setVisibility(View.GONE);
			footerText.setTextColor(normalColor);
			footerText.setText("上拉加载更多");
		}
	}

	/**
	 * 刷新方法
	 */
	@Override
	protected final void onRefreshing(boolean header) {
		// Only the text and the progress bar change here, so the text keeps the color set by the
		// last hint.
		if (header) {
			if (headerText != null) {
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText("正在刷新...");
			}
		} else if (footerText != null) {
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText("正在加载...");
		}
	}
	
	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		innerListView.setAdapter(adapter);
	}
	
	/**
	 * 设置ListView位置
	 * 
	 * @param position 
	 */
	public void setSelection(int position) {
		innerListView.setSelection(position);
	}
	
	/**
	 * 设置item点击监听器
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		innerListView.setOnItemClickListener(listener);
	}
	
	/**
	 * 设置Scroll监听器
	 * 
	 * @param listener
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		innerListView.setOnScrollListener(listener);
	}
}
