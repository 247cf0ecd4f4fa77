/*
 * Feeds the message list in MessageActivity, showing comment notifications or private letters
 * depending on the activity's listType. The row count comes from commentList when listType is 1,
 * from letterList when it is 2, and is 0 otherwise. Each row is inflated from one of two layouts
 * and filled from that row's map. Text goes through the activity's faceSpanner and avatars through
 * its imageLoader.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.app.App;

final class MessageAdapter extends BaseAdapter {
	final MessageActivity activity;
	/**
	 * These view fields are reassigned on every getView call, so they only hold the views of the
	 * row built last.
	 */
	private ImageView avatarView;
	private TextView usernameView;
	private TextView dateView;
	private TextView contentView;
	private TextView toUsernameView;
	private TextView fromUsernameView;
	private TextView replyContentView;
	private TextView letterContentView;
	
	MessageAdapter(MessageActivity activity) {
		this.activity = activity;
	}

	public final int getCount() {
		// A null list means nothing has loaded yet, so the count is 0.
		if ( activity.listType == 1 ){
			if ( activity.commentList != null )
			    return activity.commentList.size();
		}
		else {
			if ( activity.listType == 2 ){
				if ( activity.letterList != null )
					return activity.letterList.size();
			}
			
		}
		return 0;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is not reused; every call inflates a fresh row.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// listType 1 takes the comment layout, and any other value takes the letter layout.
		// getCount returns 0 for values other than 1 and 2.
		if ( activity.listType == 1 ){
			
		    view = LayoutInflater.from(activity.activity).inflate(R.layout.message_item1, null);
		    avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
		    usernameView = (TextView) view.findViewById(R.id.tv_username);
		    dateView = (TextView) view.findViewById(R.id.tv_date);
		    replyContentView = (TextView) view.findViewById(R.id.tv_reply_content);
		    contentView = (TextView) view.findViewById(R.id.tv_my_diary_or_comment_content);
		    // The content description holds 48 times the screen density as text, for example
		    // "96.0" at density 2.0.
		    avatarView.setContentDescription(App.density*48.0F+"");
		    String from_site = activity.commentList.get(position).get("from_site");
		    // The site logo is made visible only when from_site is "1"; otherwise it keeps the
		    // layout's own visibility.
		    if ( from_site.equals("1") )
		    	view.findViewById(R.id.iv_site_logo).setVisibility(View.VISIBLE);
		    usernameView.setText(activity.commentList.get(position).get("author"));
		    dateView.setText(activity.commentList.get(position).get("dateline"));
		    CharSequence replyContent = activity.commentList.get(position).get("note");
		    activity.faceSpanner.setText(replyContentView, replyContent, 1);
		    String avatarUrl = activity.commentList.get(position).get("avatar_url");
		    activity.imageLoader.display(avatarUrl, avatarView, parent, null, null);
		    String commentExist = activity.commentList.get(position).get("commentexist");
		    String commentType = activity.commentList.get(position).get("commenttype");
		    // When commentexist is "0", a deletion note replaces the quoted text: one note for
		    // commenttype "1", another for any other type.
		    if ( commentExist.equals("0") ){
		    	if ( commentType.equals("1") )
		    	   contentView.setText("评论已经删除");
		    	else
		    		contentView.setText("笔记已经删除");
		    }
		    else {
		    	String commentByContent = "";
		    	// The quoted text gets a prefix naming what was answered: "reply to my comment"
		    	// for type "1", "comment on my diary" otherwise.
		    	if ( commentType.equals("1") )
		    		commentByContent = "回复我的评论：" + activity.commentList.get(position).get("commentbycontent");
		    	else
		    		commentByContent = "评论我的笔记："+activity.commentList.get(position).get("commentbycontent");
		    	 
		    	activity.faceSpanner.setText(contentView, commentByContent, 1);
		    }  
		}
		else {
			
			view = LayoutInflater.from(activity.activity).inflate(R.layout.message_item2, null);
			avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
			fromUsernameView = (TextView) view.findViewById(R.id.tv_from_username);
			toUsernameView = (TextView) view.findViewById(R.id.tv_to_username);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			letterContentView = (TextView) view.findViewById(R.id.tv_letter_content);
			avatarView.setContentDescription(App.density*48.0F+"");
			String avatarUrl = activity.letterList.get(position).get("avatar_url");
			activity.imageLoader.display(avatarUrl, avatarView, parent, null, null);
			String to_uid = activity.letterList.get(position).get("to_uid");
			String to_username = activity.letterList.get( position ).get("to_username");
			// A letter addressed to the user shows the sender and "me"; otherwise it shows "me"
			// and the recipient's name.
			if ( to_uid.equals(activity.userId) ){
				fromUsernameView.setText( activity.letterList.get(position).get("by_username")+" " );
				toUsernameView.setText(" 我");
			}
			else {
				fromUsernameView.setText( "我 ");
				toUsernameView.setText(" "+to_username);
			}
			dateView.setText(activity.letterList.get(position).get("create_at"));
			CharSequence letterContent = activity.letterList.get( position ).get( "message" );
			activity.faceSpanner.setText(letterContentView, letterContent, 1);
		}
		return view;
	}

}
