/*
 * Holds the action strings that AllBroadcastReceiver compares against: the platform
 * connectivity-change action and two app-specific actions.
 */
package com.quararia.travel.receiver;

public final class BroadcastActions {
	public static String ACTION_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
	public static String ACTION_ACCOUNT_CHANGED = "com.quararia.travel.CURRENT_ACCOUNT_CHANGED";
	public static String ACTION_SHOW_PUSH_NOTIFICATION = "com.quararia.travel.SHOW_PUSH_NOTIFICATION";
}
