// Stand-in for the Weibo Android SDK (Weibo sign-in), which cannot be had here: only what the app calls.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	/**
	 * Stores neither argument, unlike the SDK's token, which keeps the token and its expiry time.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
	}
}
