/*
 * Lists saved accounts for AccountManageActivity. getCount reads the activity's accountCount, and
 * getView takes the UserBean at the same position from its accounts list, so accountCount must not
 * exceed that list's size. The row whose u_id equals the activity's userId gets a green status
 * dot.
 */
package com.quararia.travel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararia.travel.bean.UserBean;

final class AccountListAdapter extends BaseAdapter {
  private TextView nameView;
  private ImageView statusView;
  final AccountManageActivity activity;
  
  AccountListAdapter(AccountManageActivity activity) {
    this.activity = activity;
  }

  public final int getCount() {
    return this.activity.accountCount;
  }

  /**
   * Returns the boxed position, not the UserBean.
   */
  public final Object getItem(int position) {
    return Integer.valueOf(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call instead of reusing convertView, so a green dot set for
    // one row never carries over to another.
    convertView = LayoutInflater.from(this.activity).inflate(R.layout.account_manage_item, null);
    this.statusView = ((ImageView)convertView.findViewById(R.id.iv_account_status));
    this.nameView = ((TextView)convertView.findViewById(R.id.tv_account_name));
    UserBean thisUser = this.activity.accounts.get(position);
    if (thisUser.u_id.equals(this.activity.userId)) {
      this.statusView.setBackgroundResource(R.drawable.iv_point_green);
    }
    this.nameView.setText(thisUser.u_name);
    return convertView;
  }
}
