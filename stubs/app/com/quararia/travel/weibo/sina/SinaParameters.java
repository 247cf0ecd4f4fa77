// Stand-in for the Sina Weibo SDK's request parameters.
package com.quararia.travel.weibo.sina;

import java.util.HashMap;

public class SinaParameters {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	String get(String key) {
		return values.get(key);
	}
}
