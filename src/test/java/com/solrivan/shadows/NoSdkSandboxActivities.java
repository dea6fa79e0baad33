/*
 * Shadows a hidden framework class on API 34 and above, always answering that an intent is not an
 * SDK-sandbox activity. Without it, embedding activities through LocalActivityManager fails under
 * Robolectric. The shadow is registered by class name because the class is not in the public SDK.
 */
package com.solrivan.shadows;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (reached via LocalActivityManager.startActivity) asks this
 * class whether the intent is an SDK-sandbox activity; under Robolectric mSystemContext is null and
 * IPackageManager.getSdkSandboxPackageName is unsupported, so answer "no".
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
