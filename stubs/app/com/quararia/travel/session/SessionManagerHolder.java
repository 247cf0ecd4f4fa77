// Stand-in for the analytics session SDK's access point: hands out the one SessionManager.
package com.quararia.travel.session;

public class SessionManagerHolder {
	private static final SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}
}
