// Stand-in for the analytics session SDK: starting a session records nothing.
package com.quararia.travel.session;

import android.content.Context;

public class SessionManager {
	public OAuthCallback callback;

	public void init(Context context, String appId) {
	}
}
