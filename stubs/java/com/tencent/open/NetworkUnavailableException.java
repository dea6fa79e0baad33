// Stand-in for Tencent's open SDK (QQ sign-in), which cannot be had here: only what the app calls.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;
}
