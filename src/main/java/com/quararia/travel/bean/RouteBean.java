/*
 * Holds a route summary and one diary entry from that route in a single flat object. It covers the
 * route name and ID, creator, date span, counts and map, then the entry's ID, text, time,
 * pictures, comment count and position. Every value is a string, so callers must parse numbers and
 * coordinates themselves. It is Parcelable, and writeToParcel and the CREATOR transfer the 21
 * fields in declaration order.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteBean implements Parcelable {

	public String travelname;// 路线名称
	public String oid;// 路线ID
	public String username;// 路线创建者名称
	public String uid;// 路线创建者ID
	public String avatar_url;// 路线创建者头像地址
	public String start_date;// 开始时间
	public String end_date;// 结束时间
	public String date_range;// 时间范围
	public String diary_count;// 日记条数
	public String days;// 总天数
	public String google_static_map;// 地图
	public String did;// 该条日记ID
	public String content;// 该条日记内容
	public String create_at;// 该条日记创建时间
	public String thumb_url_small;// 图片地址
	public String thumb_url_big;// 图片地址
	public String pic;// 图片地址
	public String comments;// 评论数
	public String location;// 地区
	public String longitude;// 经度
	public String latitude;// 纬度

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence of these 21 writes is the only layout the parcel has, because no field
		// names are written alongside the values.
		dest.writeString(travelname);
		dest.writeString(oid);
		dest.writeString(username);
		dest.writeString(uid);
		dest.writeString(avatar_url);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeString(date_range);
		dest.writeString(diary_count);
		dest.writeString(days);
		dest.writeString(google_static_map);
		dest.writeString(did);
		dest.writeString(content);
		dest.writeString(create_at);
		dest.writeString(thumb_url_small);
		dest.writeString(thumb_url_big);
		dest.writeString(pic);
		dest.writeString(comments);
		dest.writeString(location);
		dest.writeString(longitude);
		dest.writeString(latitude);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public RouteBean[] newArray(int size) {
			return new RouteBean[size];
		}

		@Override
		public RouteBean createFromParcel(Parcel in) {
			// Must read in exactly the order writeToParcel wrote. A new field must sit at the same
			// position on both sides, or every later field silently receives its neighbour's
			// value.
			RouteBean mRouteBean = new RouteBean();
			mRouteBean.travelname = in.readString();
			mRouteBean.oid = in.readString();
			mRouteBean.username = in.readString();
			mRouteBean.uid = in.readString();
			mRouteBean.avatar_url = in.readString();
			mRouteBean.start_date = in.readString();
			mRouteBean.end_date = in.readString();
			mRouteBean.date_range = in.readString();
			mRouteBean.diary_count = in.readString();
			mRouteBean.days = in.readString();
			mRouteBean.google_static_map = in.readString();
			mRouteBean.did = in.readString();
			mRouteBean.content = in.readString();
			mRouteBean.create_at = in.readString();
			mRouteBean.thumb_url_small = in.readString();
			mRouteBean.thumb_url_big = in.readString();
			mRouteBean.pic = in.readString();
			mRouteBean.comments = in.readString();
			mRouteBean.location = in.readString();
			mRouteBean.longitude = in.readString();
			mRouteBean.latitude = in.readString();
			return mRouteBean;
		}
	};
}
