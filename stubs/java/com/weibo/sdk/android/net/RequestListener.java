// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: only what the app calls.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
