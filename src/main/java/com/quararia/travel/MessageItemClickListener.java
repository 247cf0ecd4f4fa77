/*
 * Records the tapped row as the activity's selectedIndex, then opens an option dialog matched to
 * the tab. When listType is 1 it shows three comment options handled by CommentOptionListener;
 * otherwise it shows two letter options handled by LetterOptionListener.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quararia.travel.util.DialogUtils;

/**
 * 列表项的点击监听器
 *
 */
final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final MessageActivity activity;

	MessageItemClickListener(MessageActivity activity) {
    	this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// selectedIndex must be set before the dialog appears, because the option listeners read
		// the row through it.
		activity.selectedIndex = position;
		if ( activity.listType == 1 ){
		    Dialog dialog = DialogUtils.showListDialog(activity.activity, null, new String[]{
		    	"回复评论", "查看笔记", "了解TA"
		    });
			ListView listView = (ListView) dialog.findViewById(R.id.lv_content);
		    listView.setOnItemClickListener(new CommentOptionListener(this, dialog));
		    
		} else {
			Dialog dialog = DialogUtils.showListDialog(activity.activity, null, new String[]{
				"私信详情", "了解TA"
			});
			ListView listView = (ListView) dialog.findViewById(R.id.lv_content);
			listView.setOnItemClickListener(new LetterOptionListener(this, dialog));
		}
	}
}
