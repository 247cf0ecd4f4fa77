/*
 * Holds a user's account, profile, social counts, Weibo link and token values as plain strings,
 * and flattens them through an Android Parcel so the object can be passed between components.
 * writeToParcel writes all 23 fields in one fixed order, and CREATOR reads them back in that same
 * order. A field added or removed must be changed at the same position in both lists, or every
 * later value shifts into the wrong field.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {
	public String u_name;
	public String u_password;
	public String u_id;
	public String u_travel_name;
	public String u_travel_id;
	public String u_avatar_url;

	public String u_user_city;
	public String u_user_gender;
	/**
	 * Counts are kept as strings, exactly as they are written to and read from the parcel.
	 */
	public String u_diary_count;
	public String u_travel_count;
	public String u_attention_count;
	public String u_fans_count;
	public String u_attention_uids;
	public String u_fans_uids;

	public String u_type;
	public String u_weibo_name;
	public String u_weibo_nick;
	public String u_weibo_uid;

	public String u_access_token;
	public String u_refresh_token;
	public String u_expires_in;
	public String u_expires;
	public String u_active;

	/**
	 * createFromParcel relies on this empty constructor and then fills each field one by one.
	 */
	public UserBean() {
	}

	@Override
	public int describeContents() {
		// Zero tells Android the parcel holds no special objects such as file descriptors, which
		// holds because only strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format. A null field is written as a null string and comes
		// back as null, so unset fields survive the round trip.
		dest.writeString(u_name);
		dest.writeString(u_password);
		dest.writeString(u_id);
		dest.writeString(u_travel_name);
		dest.writeString(u_travel_id);
		dest.writeString(u_avatar_url);
		dest.writeString(u_user_city);
		dest.writeString(u_user_gender);
		dest.writeString(u_diary_count);
		dest.writeString(u_travel_count);
		dest.writeString(u_attention_count);
		dest.writeString(u_fans_count);
		dest.writeString(u_attention_uids);
		dest.writeString(u_fans_uids);
		dest.writeString(u_type);
		dest.writeString(u_weibo_name);
		dest.writeString(u_weibo_nick);
		dest.writeString(u_weibo_uid);
		dest.writeString(u_access_token);
		dest.writeString(u_refresh_token);
		dest.writeString(u_expires_in);
		dest.writeString(u_expires);
		dest.writeString(u_active);
	}

	/**
	 * Android finds this static field by the name CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public UserBean createFromParcel(Parcel parcel) {
			// The reads must follow writeToParcel's order exactly, because a Parcel carries no
			// field names.
			UserBean bean = new UserBean();
			bean.u_name = parcel.readString();
			bean.u_password = parcel.readString();
			bean.u_id = parcel.readString();
			bean.u_travel_name = parcel.readString();
			bean.u_travel_id = parcel.readString();
			bean.u_avatar_url = parcel.readString();
			bean.u_user_city = parcel.readString();
			bean.u_user_gender = parcel.readString();
			bean.u_diary_count = parcel.readString();
			bean.u_travel_count = parcel.readString();
			bean.u_attention_count = parcel.readString();
			bean.u_fans_count = parcel.readString();
			bean.u_attention_uids = parcel.readString();
			bean.u_fans_uids = parcel.readString();
			bean.u_type = parcel.readString();
			bean.u_weibo_name = parcel.readString();
			bean.u_weibo_nick = parcel.readString();
			bean.u_weibo_uid = parcel.readString();
			bean.u_access_token = parcel.readString();
			bean.u_refresh_token = parcel.readString();
			bean.u_expires_in = parcel.readString();
			bean.u_expires = parcel.readString();
			bean.u_active = parcel.readString();
			return bean;
		}

		@Override
		public UserBean[] newArray(int size) {
			// The array's slots start as null and are filled by the caller.
			return new UserBean[size];
		}
	};
}
