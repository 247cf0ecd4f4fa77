/*
 * Holds a diary draft kept on the device before sending, as strings. It includes the author,
 * target travel, text, coordinates with altitude, resolved address, time, image path and a
 * published flag. As a Parcelable it can be handed between components, and writeToParcel and the
 * CREATOR move the eleven fields in one shared order.
 */
package com.quararia.travel.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoPublishedDiaryBean  implements Parcelable {
	
	public String npd_user_id;
	public String npd_user_name;
	public String npd_travel_id;
	public String npd_diary_content;
	public String npd_latitude;
	public String npd_longitude;
	public String npd_altitude;
	public String npd_flag; // 0, no published; 1, published;
	public String npd_address; // get address from coordinate
	public String npd_datetime;
	public String npd_image_path;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel writes the name before the id, unlike the field declarations.
		// createFromParcel reads in this same order, so the two lists must change together.
		dest.writeString(npd_user_name);
		dest.writeString(npd_user_id);
		dest.writeString(npd_travel_id);
		dest.writeString(npd_diary_content);
		dest.writeString(npd_latitude);
		dest.writeString(npd_longitude);
		dest.writeString(npd_altitude);
		dest.writeString(npd_flag);
		dest.writeString(npd_address);
		dest.writeString(npd_datetime);
		dest.writeString(npd_image_path);
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public NoPublishedDiaryBean[] newArray(int size) {
			return new NoPublishedDiaryBean[size];
		}

		@Override
		public NoPublishedDiaryBean createFromParcel(Parcel in) {
			// Mirrors writeToParcel slot for slot. A mismatch swaps values silently, since every
			// slot is a string.
			NoPublishedDiaryBean mNoPublishedDiaryBean = new NoPublishedDiaryBean();
			mNoPublishedDiaryBean.npd_user_name = in.readString();
			mNoPublishedDiaryBean.npd_user_id = in.readString();
			mNoPublishedDiaryBean.npd_travel_id = in.readString();
			mNoPublishedDiaryBean.npd_diary_content = in.readString();
			mNoPublishedDiaryBean.npd_latitude = in.readString();
			mNoPublishedDiaryBean.npd_longitude = in.readString();
			mNoPublishedDiaryBean.npd_altitude = in.readString();
			mNoPublishedDiaryBean.npd_flag = in.readString();
			mNoPublishedDiaryBean.npd_address = in.readString();
			mNoPublishedDiaryBean.npd_datetime = in.readString();
			mNoPublishedDiaryBean.npd_image_path = in.readString();
			return mNoPublishedDiaryBean;
		}
	};
	

}
