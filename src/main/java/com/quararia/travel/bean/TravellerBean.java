/*
 * Holds a user profile summary whose name and ID may arrive as either username/uid or
 * send_name/send_id, with counters kept as strings that default to "0". getUid and getUsername
 * pick whichever form is present. It is Parcelable and writes and reads its ten fields in one
 * shared order.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TravellerBean implements Parcelable {
	public String count;

	public String username;// 旅行者名字
	public String uid;// 旅行者ID

	public String send_name;// 旅行者名字
	public String send_id;// 旅行者ID

	public String avatar_url;// 头像地址
	public String diary_number = "0";// 日记数
	public String travel_number = "0";// 计划数
	public String interest_number = "0";// 关注数
	public String follower_number = "0";// 粉丝数

	/**
	 * Returns uid, or send_id when uid is null, and stores that fallback into uid. After the first
	 * call both hold the same value, and writeToParcel sends it in both slots. getUsername does
	 * the same with username and send_name.
	 */
	public String getUid() {
		if (uid == null) {
			uid = send_id;
		}
		return uid;
	}

	public String getUsername() {
		if (username == null) {
			username = send_name;
		}
		return username;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(count);
		dest.writeString(username);
		dest.writeString(uid);
		dest.writeString(send_name);
		dest.writeString(send_id);
		dest.writeString(avatar_url);

		dest.writeString(diary_number);
		dest.writeString(travel_number);
		dest.writeString(interest_number);
		dest.writeString(follower_number);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public TravellerBean[] newArray(int size) {
			return new TravellerBean[size];
		}

		@Override
		public TravellerBean createFromParcel(Parcel in) {
			TravellerBean mTravellerBean = new TravellerBean();
			mTravellerBean.count = in.readString();
			mTravellerBean.username = in.readString();
			mTravellerBean.uid = in.readString();
			mTravellerBean.send_name = in.readString();
			mTravellerBean.send_id = in.readString();
			mTravellerBean.avatar_url = in.readString();
			mTravellerBean.diary_number = in.readString();
			mTravellerBean.travel_number = in.readString();
			mTravellerBean.interest_number = in.readString();
			mTravellerBean.follower_number = in.readString();
			return mTravellerBean;
		}
	};

}
