// Stand-in for the Vitamio media library's logger: hands on to android.util.Log.
package io.vov.utils;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
