/*
 * Holds a forum post draft stored locally before sending, as strings: author, forum, title, body,
 * published flag, time and image path. It is Parcelable, and writeToParcel and the CREATOR move
 * the seven fields in declaration order.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoPublishedSubjectBean implements Parcelable {
	
	public String nps_user_id;
	public String nps_forum_id;
	public String nps_subject_title;
	public String nps_subject_content;
	public String nps_flag; // 0, no published; 1, published;
	public String nps_datetime;
	public String nps_image_path;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout, so createFromParcel must read the same seven strings in
		// the same sequence. A field added on only one side misaligns every field that follows it.
		dest.writeString(nps_user_id);
		dest.writeString(nps_forum_id);
		dest.writeString(nps_subject_title);
		dest.writeString(nps_subject_content);
		dest.writeString(nps_flag);
		dest.writeString(nps_datetime);
		dest.writeString(nps_image_path);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public NoPublishedSubjectBean[] newArray(int size) {
			return new NoPublishedSubjectBean[size];
		}

		@Override
		public NoPublishedSubjectBean createFromParcel(Parcel in) {
			NoPublishedSubjectBean mNoPublishedSubjectBean = new NoPublishedSubjectBean();
			mNoPublishedSubjectBean.nps_user_id = in.readString();
			mNoPublishedSubjectBean.nps_forum_id = in.readString();
			mNoPublishedSubjectBean.nps_subject_title = in.readString();
			mNoPublishedSubjectBean.nps_subject_content = in.readString();
			mNoPublishedSubjectBean.nps_flag = in.readString();
			mNoPublishedSubjectBean.nps_datetime = in.readString();
			mNoPublishedSubjectBean.nps_image_path = in.readString();

			return mNoPublishedSubjectBean;
		}
	};

}
