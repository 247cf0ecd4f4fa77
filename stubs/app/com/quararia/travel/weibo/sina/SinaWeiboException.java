// Stand-in for the Sina Weibo SDK's service error.
package com.quararia.travel.weibo.sina;

public class SinaWeiboException extends Exception {
	public SinaWeiboException(String message) {
		super(message);
	}
}
