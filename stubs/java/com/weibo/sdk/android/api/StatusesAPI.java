// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: update answers
// success at once.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		// The reply holds only a text field, not a full status.
		listener.onComplete("{\"text\":" + org.json.JSONObject.quote(content) + "}");
	}
}
