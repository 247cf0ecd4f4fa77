/*
 * Carries one comment's author, time, source and text as strings, and implements Parcelable so
 * Android can pass it between components. writeToParcel and the CREATOR handle the five fields in
 * one fixed order.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentBean implements Parcelable {

	public String authorid;// 作者ID
	public String author;// 作者
	public String dateline;// 发布时间
	public String from_site;// 来自网站、mobile、iPhone等
	public String message;// 内容

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
	 * would shift every value into the wrong field.
	 */
	public static final Creator CREATOR = new Creator() {

		@Override
		public CommentBean[] newArray(int size) {
			return new CommentBean[size];
		}

		@Override
		public CommentBean createFromParcel(Parcel in) {
			CommentBean mCommentBean = new CommentBean();
			mCommentBean.authorid = in.readString();
			mCommentBean.author = in.readString();
			mCommentBean.dateline = in.readString();
			mCommentBean.from_site = in.readString();
			mCommentBean.message = in.readString();
			return mCommentBean;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(authorid);
		dest.writeString(author);
		dest.writeString(dateline);
		dest.writeString(from_site);
		dest.writeString(message);
	}
}
