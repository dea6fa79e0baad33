// Stand-in for the Vitamio media library, which cannot be had here: the player hands on to
// android.media.MediaPlayer, so there are no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
