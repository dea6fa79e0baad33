// Stand-in for Tencent's open SDK (QQ sign-in), which cannot be had here: only what the app calls.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}
