// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: only what the app calls.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onWeiboException(WeiboException e);

	void onCancel();
}
