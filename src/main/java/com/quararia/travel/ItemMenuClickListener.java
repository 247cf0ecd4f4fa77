/*
 * Opens a one-entry popup menu by a cached diary's option button and wires that entry to
 * DeleteItemClickListener for the button's row. The row position comes from the button tag set in
 * DiaryCacheAdapter.getView.
 */
package com.quararia.travel;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quararia.travel.util.PopupPositionTask;

final class ItemMenuClickListener implements View.OnClickListener {

	final DiaryCacheAdapter adapter;

	ItemMenuClickListener(DiaryCacheAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		final int position = (Integer) view.getTag();
		final Activity context = adapter.activity.activity;
		final String[] menus = { "删除笔记" };
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View layout = inflater.inflate(R.layout.popupwindow, null);
		final PopupWindow popupwindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The content starts invisible and is shown at 0,0. PopupPositionTask then receives the
		// layout, the window and the anchor view.
		layout.setVisibility(View.INVISIBLE);
		final ListView lv = (ListView) layout.findViewById(R.id.lv_pw);
		final ArrayAdapter mAdapter = new ArrayAdapter(context, R.layout.popupwindow_item, R.id.tv_pw, menus);
		lv.setAdapter(mAdapter);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// A background drawable is set because, on older Android releases, a PopupWindow without
		// one does not close on outside touches.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.update();
		popupwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
		final PopupPositionTask task = new PopupPositionTask(layout, popupwindow, view);
		task.execute();
		((ListView) popupwindow.getContentView().findViewById(R.id.lv_pw))
				.setOnItemClickListener(new DeleteItemClickListener(this, popupwindow, position));
	}
}
