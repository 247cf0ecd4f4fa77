package com.quararia.travel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Dates as "yyyy-MM-dd" and times as "yyyy-MM-dd HH:mm:ss".
 */
public final class DateUtils {
	/**
	 * month runs from 1 to 12; for example 2024, 3, 5 gives "2024-03-05".
	 */
	public static String formatDate(int year, int month, int day) {
		return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
	}

	/**
	 * 1 when the first "yyyy-MM-dd HH:mm:ss" time is later, -1 when earlier, 0 when equal or
	 * unreadable.
	 */
	public static int compareDates(String first, String second) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(first).compareTo(format.parse(second));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
