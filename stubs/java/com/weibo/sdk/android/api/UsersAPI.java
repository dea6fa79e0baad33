// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: show answers the
// stand-in account's profile at once.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Oauth2AccessToken token) {
	}

	public void show(long uid, RequestListener listener) {
		listener.onComplete("{\"id\":" + uid + ",\"screen_name\":\"微博用户\",\"profile_image_url\":\"\"}");
	}
}
