package com.quararia.travel.db;

/**
 * Column names, each the name of a bean field. The code uses several names for some columns.
 */
public final class DbColumns {
	public static final String U_ACTIVE = "u_active";
	public static final String IS_LOGIN = U_ACTIVE;
	public static final String CURRENT_USER = U_ACTIVE;
	public static final String autoLogin = U_ACTIVE;

	public static final String U_ID = "u_id";
	public static final String USER_ID = U_ID;

	public static final String U_TRAVEL_NAME = "u_travel_name";
	public static final String U_TRAVEL_ID = "u_travel_id";

	public static final String U_AVATAR_URL = "u_avatar_url";
	public static final String AVATAR_URL = U_AVATAR_URL;

	public static final String NPD_FLAG = "npd_flag";
	public static final String FLAG = NPD_FLAG;
	public static final String PUBLISHED = NPD_FLAG;
	public static final String DIARY_UPLOADED = NPD_FLAG;
	public static final String STATE = NPD_FLAG;
	public static final String DATETIME = "npd_datetime";

	public static final String forumIdColumn = "nps_forum_id";
	public static final String statusColumn = "nps_flag";
	public static final String identifierColumn = "nps_datetime";
}
