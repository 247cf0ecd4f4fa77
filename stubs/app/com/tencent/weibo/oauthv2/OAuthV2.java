// Stand-in for Tencent Weibo's OAuth 2 record: it carries the authorisation reply; the stand-in page needs no client settings.
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
	private String msg;

	public OAuthV2(String redirectUri) {
	}

	public void setClientId(String clientId) {
	}

	public void setClientSecret(String clientSecret) {
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
