// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here. authorize completes
// at once for one stand-in Weibo account, whose numeric uid the system property "stub.weibo.uid"
// can change.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {
	/**
	 * Returns a new object each call and ignores both arguments; the SDK keeps one shared
	 * instance.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "stub-weibo-token");
		values.putString("expires_in", "157679999");
		values.putString("uid", System.getProperty("stub.weibo.uid", "1000000099"));
		listener.onComplete(values);
	}
}
