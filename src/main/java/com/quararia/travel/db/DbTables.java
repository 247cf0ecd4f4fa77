package com.quararia.travel.db;

/**
 * Table names. The lower lines are other names the code uses for the same tables.
 */
public final class DbTables {
	public static final String USER = "users";
	public static final String NO_PUBLISHED_DIARY = "no_published_diary";
	public static final String NO_PUBLISHED_SUBJECT = "no_published_subject";

	public static final String USER_TABLE = USER;
	public static final String account = USER;
	public static final String DIARY_TABLE = NO_PUBLISHED_DIARY;
	public static final String RECORDS = NO_PUBLISHED_DIARY;
	public static final String noPublishedSubjectTable = NO_PUBLISHED_SUBJECT;
	public static final String pendingTable = NO_PUBLISHED_SUBJECT;
}
