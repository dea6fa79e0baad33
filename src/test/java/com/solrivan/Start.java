/*
 * Launches the app as a user would and prints the screen it lands on: its class, title and visible
 * buttons, so the stub setup can be checked by eye. With no saved login, MainTabActivity finishes
 * at launch, and the login activity is then built from the next started intent instead.
 */
package com.solrivan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

/**
 * The README's start: opens the launcher under Robolectric against the stub server and prints the
 * screen it lands on. Not part of the test run.
 */
public class Start extends AppTestCase {

	@Test
	public void start() {
		MainTabActivity tabs = launch();
		Activity shown = tabs.isFinishing() ? start(LoginActivity.class, nextStarted()) : screen(tabs);
		StringBuilder buttons = new StringBuilder();
		collectButtons(shown.getWindow().getDecorView(), buttons);
		System.out.println("Screen: " + shown.getClass().getSimpleName() + "\nTitle: " + text(shown, R.id.title)
				+ "\nButtons:" + buttons);
	}

	/**
	 * Walks the view tree depth first and records only shown buttons. The children of a button are
	 * not searched, and views that are not groups add nothing.
	 */
	private static void collectButtons(View view, StringBuilder buttons) {
		if (view instanceof Button && view.isShown()) {
			buttons.append(" [").append(((Button) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectButtons(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}
}
