/*
 * Renders the private-message thread held by MyLetterDetailActivity. getCount reads itemCount,
 * which LetterDetailLoadTask sets from messageList, and getView reads the HashMap at the same
 * position; that task fills each map with the keys avatar_url, authorid, authorname, create_at and
 * message. Each row shows the sender's avatar through the activity's image loader, then the name,
 * the date, and the message text through faceSpanner, while the recipient icon and name stay
 * hidden.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.app.App;

import java.util.HashMap;

final class LetterDetailAdapter extends BaseAdapter {
  private TextView contentView;
  private TextView dateView;
  private TextView fromNameView;
  private ImageView avatarView;
  private TextView toNameView;
  private ImageView toIconView;
  final MyLetterDetailActivity activity;
  
  LetterDetailAdapter(MyLetterDetailActivity activity) {
    this.activity = activity;
  }

  public final int getCount() {
    return this.activity.itemCount;
  }

  public final Object getItem(int position) {
    return null;
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    // The transparent background is applied only when a row is first inflated; a recycled row
    // already has it.
    if (view == null) {
      view = LayoutInflater.from(this.activity.activity).inflate(R.layout.message_item2, null);
      view.setBackgroundResource(R.color.transparent);
    }
    // The view fields are looked up again on every call, so they point at the row built most
    // recently.
    this.avatarView = ((ImageView)view.findViewById(R.id.iv_avatar));
    this.fromNameView = ((TextView)view.findViewById(R.id.tv_from_username));
    this.toIconView = ((ImageView)view.findViewById(R.id.iv_icon_to));
    this.toNameView = ((TextView)view.findViewById(R.id.tv_to_username));
    this.dateView = ((TextView)view.findViewById(R.id.tv_date));
    this.contentView = ((TextView)view.findViewById(R.id.tv_letter_content));
    this.contentView.setLinksClickable(true);
    // The content description carries the avatar size as text, e.g. a density of 2.0 gives "96.0".
    this.avatarView.setContentDescription(String.valueOf(App.density * 48.0F));
    this.toIconView.setVisibility(View.GONE);
    this.toNameView.setVisibility(View.GONE);
    String avatarUrl = (String) ((HashMap)this.activity.messageList.get(position)).get("avatar_url");
    this.activity.imageLoader.display(avatarUrl, this.avatarView, parent, null, null);
    // Messages the current user wrote are labelled "我" instead of the author name; authorid is "0"
    // when the server omitted it.
    if (((String) ((HashMap)this.activity.messageList.get(position)).get("authorid")).equals(this.activity.userId)) {
      this.fromNameView.setText("我");
    } else {
      this.fromNameView.setText((CharSequence) ((HashMap)this.activity.messageList.get(position)).get("authorname"));
    }
    this.dateView.setText((CharSequence) ((HashMap)this.activity.messageList.get(position)).get("create_at"));
    this.activity.faceSpanner.setText(this.contentView, (CharSequence) ((HashMap)this.activity.messageList.get(position)).get("message"), 1);
    return view;
  }
}
