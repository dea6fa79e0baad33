// Stand-in for Tencent's open SDK (QQ sign-in), which cannot be had here. login completes at once
// for one stand-in QQ account, whose open id the system property "stub.qq.openid" can change;
// the profile request answers its nickname and picture, a share answers success.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private boolean sessionValid;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject values = new JSONObject();
			values.put("openid", System.getProperty("stub.qq.openid", "QQ0000000099"));
			values.put("access_token", "stub-qq-token");
			values.put("expires_in", "7776000");
			sessionValid = true;
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError());
		}
		return 0;
	}

	/**
	 * Calls the listener on the calling thread before returning, unlike the SDK, which answers
	 * later from its own thread; params and httpMethod are ignored.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		try {
			JSONObject response = new JSONObject();
			response.put("ret", 0);
			if ("user/get_simple_userinfo".equals(graphPath)) {
				response.put("nickname", "QQ用户");
				response.put("figureurl_qq_2", System.getProperty("stub.qq.figureurl", ""));
			}
			listener.onComplete(response, state);
		} catch (JSONException e) {
			listener.onJSONException(e, state);
		}
	}
}
