// Stand-in for Tencent's open SDK (QQ sign-in), which cannot be had here: only what the app calls.
package com.tencent.tauth;

/**
 * Has none of the SDK's errorCode, errorMessage or errorDetail fields.
 */
public class UiError {
}
