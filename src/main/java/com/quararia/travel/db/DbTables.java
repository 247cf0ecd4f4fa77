/*
 * Table names; DatabaseHelper.beanClass maps each one to a bean class, and maps any other name to
 * the subject bean.
 */
package com.quararia.travel.db;

/**
 * Table names.
 */
public final class DbTables {
	public static final String USER = "users";
	public static final String NO_PUBLISHED_DIARY = "no_published_diary";
	public static final String NO_PUBLISHED_SUBJECT = "no_published_subject";
}
