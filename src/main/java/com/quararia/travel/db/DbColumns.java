/*
 * Column names used in DatabaseHelper's where clauses and updates; each must equal a bean field's
 * name, because DatabaseHelper builds the tables from those fields.
 */
package com.quararia.travel.db;

/**
 * Column names, each the name of a bean field.
 */
public final class DbColumns {
	public static final String U_ACTIVE = "u_active";

	/**
	 * This is the only column created UNIQUE, so inserting a user again replaces that user's row.
	 */
	public static final String U_ID = "u_id";

	public static final String U_TRAVEL_NAME = "u_travel_name";
	public static final String U_TRAVEL_ID = "u_travel_id";

	public static final String U_AVATAR_URL = "u_avatar_url";

	public static final String NPD_FLAG = "npd_flag";
	public static final String NPD_DATETIME = "npd_datetime";

	public static final String NPS_FORUM_ID = "nps_forum_id";
	public static final String NPS_FLAG = "nps_flag";
	public static final String NPS_DATETIME = "nps_datetime";
}
