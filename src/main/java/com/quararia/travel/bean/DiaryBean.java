/*
 * Holds one diary entry with its pictures, position, author, timestamps, counters and media links,
 * all as strings, and implements Parcelable so it can travel in Intents or Bundles. writeToParcel
 * and the CREATOR mirror each other field for field, moving 23 strings in one fixed order. getId
 * covers the case where an entry carries its key in did rather than id.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryBean implements Parcelable {
	public String count;// 编号
	public String pic_phone_org;// 图片地址1
	public String pic_phone_616;// 图片地址2
	public String pic_w;// 宽
	public String pic_h;// 高
	public String id;
	public String did;
	public String uid;// 用户ID
	/**
	 * The "0" default applies only to beans built with new. createFromParcel overwrites it with
	 * whatever value the sender held.
	 */
	public String oid = "0";// 计划ID
	public String travelname;//计划名
	public String longitude;// 经度
	public String latitude;// 纬度
	public String username;// 用户名
	public String content;// 内容
	public String date_flag;// 日记标志（年/月/日）
	public String create_at;// 创建时间（时间戳）
	public String create_at_org;// 创建时间（2013-11-28 16:55:37此格式）
	public String avatar_url;// 头像地址
	public String comments;// 评论数
	public String favorites;// 喜欢数
	public String location;// 地区
	public String google_static_map;// google地图地址
	public String mp3;// mp3地址

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns id, falling back to did when id is null and storing that value into id. After the
	 * first call id stays set, so a later change to did is not reflected, and writeToParcel sends
	 * the copied value in the id slot too. Returns null only when both are null.
	 */
	public String getId() {
		if (id == null) {
			id = did;
		}
		return id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(count);
		dest.writeString(pic_phone_org);
		dest.writeString(pic_phone_616);
		dest.writeString(pic_w);
		dest.writeString(pic_h);
		dest.writeString(id);
		dest.writeString(did);
		dest.writeString(uid);
		dest.writeString(oid);
		dest.writeString(travelname);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(username);
		dest.writeString(content);
		dest.writeString(date_flag);
		dest.writeString(create_at);
		dest.writeString(create_at_org);
		dest.writeString(avatar_url);
		dest.writeString(comments);
		dest.writeString(favorites);
		dest.writeString(location);
		dest.writeString(google_static_map);
		dest.writeString(mp3);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public DiaryBean[] newArray(int size) {
			return new DiaryBean[size];
		}

		@Override
		public DiaryBean createFromParcel(Parcel in) {
			DiaryBean mDiaryBean = new DiaryBean();
			mDiaryBean.count = in.readString();
			mDiaryBean.pic_phone_org = in.readString();
			mDiaryBean.pic_phone_616 = in.readString();
			mDiaryBean.pic_w = in.readString();
			mDiaryBean.pic_h = in.readString();
			mDiaryBean.id = in.readString();
			mDiaryBean.did = in.readString();
			mDiaryBean.uid = in.readString();
			mDiaryBean.oid = in.readString();
			mDiaryBean.travelname = in.readString();
			mDiaryBean.longitude = in.readString();
			mDiaryBean.latitude = in.readString();
			mDiaryBean.username = in.readString();
			mDiaryBean.content = in.readString();
			mDiaryBean.date_flag = in.readString();
			mDiaryBean.create_at = in.readString();
			mDiaryBean.create_at_org = in.readString();
			mDiaryBean.avatar_url = in.readString();
			mDiaryBean.comments = in.readString();
			mDiaryBean.favorites = in.readString();
			mDiaryBean.location = in.readString();
			mDiaryBean.google_static_map = in.readString();
			mDiaryBean.mp3 = in.readString();
			return mDiaryBean;
		}
	};
}
