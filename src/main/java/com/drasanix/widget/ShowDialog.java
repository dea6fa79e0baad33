/*
 * Builds, shows and returns a one-button alert with the given title and message; the button only
 * closes it.
 */
package com.drasanix.widget;

import android.app.AlertDialog;
import android.content.Context;

public class ShowDialog {
	public static AlertDialog showMessage(Context context, String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).create();
		dialog.show();
		return dialog;
	}
}
