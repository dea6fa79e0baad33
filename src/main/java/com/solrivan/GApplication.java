/*
 * Keeps the running Application in a static field once onCreate has run.
 */
package com.solrivan;

import android.app.Application;

public class GApplication extends Application {
	public static GApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}
}
