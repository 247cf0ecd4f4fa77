/*
 * Receives load progress for a row picture from the image loader and forwards each value to that
 * row's progress bar as its own posted ProgressPostRunnable, one per call.
 */
package com.quararia.travel;

import android.widget.ProgressBar;

import com.quararia.travel.util.ProgressListener;

final class ProgressUpdateCallback implements ProgressListener {
	final DiaryListAdapter adapter;
	/** 图片加载进度条 */
	final ProgressBar progressBar;

	ProgressUpdateCallback(DiaryListAdapter adapter, ProgressBar progressBar) {
		super();
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public final void onProgress(int progress) {
		// 通过post在UI线程中更新进度
		progressBar.post(new ProgressPostRunnable(this, progress));
	}
}
