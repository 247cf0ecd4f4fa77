/*
 * Holds a travel plan or route summary plus one diary entry, along with recommendation status, a
 * city cover image and picture dimensions, all as strings. It is Parcelable, but writeToParcel and
 * the CREATOR move the 26 fields in an order that differs from the declarations, so the parcel
 * layout cannot be read off the field list. The plan fields come first, then the diary entry, then
 * the picture size.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelBean implements Parcelable {

	public String name;// 计划/或路线 名称
	public String oid;// 计划ID/或路线ID
	public String organizer;// 计划创建者名称/或路线创建者名称
	public String organizer_id;// 计划创建者ID/或路线创建者ID
	public String avatar_url;// 计创建者头像地址
	public String start_date;// 开始时间
	public String end_date;// 结束时间
	public String diary_count;// 日记条数
	public String days;// 总天数
	public String google_static_map;// 地图
	public String travle_count;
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
	public String is_recommend;// 0=>普通， 1=>官方推荐
	public String orgin_status;// 供交进行的调试，无实际内容
	public String cover;// 城市 背景图（大图）
	public String pic_w;// 宽
	public String pic_h;// 高

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// In the parcel, is_recommend is fifth, right after organizer_id, and google_static_map
		// comes before days. orgin_status, travle_count and cover close the plan block, and
		// createFromParcel reproduces this exact sequence.
		dest.writeString(name);
		dest.writeString(oid);
		dest.writeString(organizer);
		dest.writeString(organizer_id);
		dest.writeString(is_recommend);
		dest.writeString(avatar_url);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeString(diary_count);
		dest.writeString(google_static_map);
		dest.writeString(days);
		dest.writeString(orgin_status);
		dest.writeString(travle_count);
		dest.writeString(cover);

		// The diary-entry fields follow the plan block, with pic_w and pic_h last. A new field
		// must go at the same position in both methods.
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
		dest.writeString(pic_w);
		dest.writeString(pic_h);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public TravelBean[] newArray(int size) {
			return new TravelBean[size];
		}

		@Override
		public TravelBean createFromParcel(Parcel in) {
			// Reads the 26 strings in writeToParcel's order, not in declaration order. Since every
			// slot is a string, a misordered read does not throw but assigns values to the wrong
			// fields.
			TravelBean mTravelBean = new TravelBean();
			mTravelBean.name = in.readString();
			mTravelBean.oid = in.readString();
			mTravelBean.organizer = in.readString();
			mTravelBean.organizer_id = in.readString();
			mTravelBean.is_recommend = in.readString();
			mTravelBean.avatar_url = in.readString();
			mTravelBean.start_date = in.readString();
			mTravelBean.end_date = in.readString();
			mTravelBean.diary_count = in.readString();
			mTravelBean.google_static_map = in.readString();
			mTravelBean.days = in.readString();
			mTravelBean.orgin_status = in.readString();
			mTravelBean.travle_count = in.readString();
			mTravelBean.cover = in.readString();

			mTravelBean.did = in.readString();
			mTravelBean.content = in.readString();
			mTravelBean.create_at = in.readString();
			mTravelBean.thumb_url_small = in.readString();
			mTravelBean.thumb_url_big = in.readString();
			mTravelBean.pic = in.readString();
			mTravelBean.comments = in.readString();
			mTravelBean.location = in.readString();
			mTravelBean.longitude = in.readString();
			mTravelBean.latitude = in.readString();
			mTravelBean.pic_w = in.readString();
			mTravelBean.pic_h = in.readString();
			return mTravelBean;
		}
	};
}
