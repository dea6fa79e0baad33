// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: only what the app calls.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	private static final long serialVersionUID = 1L;
}
