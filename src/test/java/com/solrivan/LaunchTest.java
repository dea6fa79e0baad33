/*
 * Checks startup routing, the five tabs and the back key. Without a saved login the tab screen
 * finishes and opens login; with one it stays and shows the home screen. Back on a pushed screen
 * pops it. Back on a tab's root asks to quit, and confirming finishes the tab.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start, J9 tabs, J10 back. */
public class LaunchTest extends AppTestCase {

	@Test
	public void withoutSavedLoginTheLoginScreenOpens() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(tabs.isFinishing());
		start(LoginActivity.class, nextStarted());
	}

	@Test
	public void savedLoginOpensTheTabsAndTheyFollowTheTabBar() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
		assertTrue(screen(tabs) instanceof HomePageActivity);
		Class<?>[] roots = {HomePageActivity.class, ExpertActivity.class, ToolActivity.class, UserActivity.class, SetActivity.class};
		// Visits the tabs from last to first, so every click changes the tab, and checks each
		// tab's root screen type.
		for (int i = 4; i >= 0; i--) {
			assertEquals(roots[i], tab(tabs, i).getClass());
		}

		click(screen(tabs), R.id.btn_question);
		QuestionActivity questions = (QuestionActivity) screen(tabs);
		ListView list = (ListView) questions.findViewById(R.id.listview_left);
		// Waits until the question list has data and at least two rows on screen; row 1 is the
		// first data row.
		await(() -> list.getAdapter().getCount() > 2 && list.getChildCount() > 1);
		// This button in a question row switches to tab 1, the expert list.
		list.getChildAt(1).findViewById(R.id.bottom_right).performClick();
		idle();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertTrue(screen(tabs) instanceof ExpertActivity);
	}

	@Test
	public void backPopsThePushedScreenAndAtTheRootAsksToQuit() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_jiangzuo);
		assertTrue(screen(tabs) instanceof LectureActivity);

		back(tabs);
		assertTrue(screen(tabs) instanceof HomePageActivity);
		back(tabs);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		Activity home = tabs.getCurrentActivity();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// home is the tab's current activity, which the quit confirmation finishes.
		assertTrue(home.isFinishing());
	}

	private static void back(MainTabActivity tabs) {
		// A key press needs both a down and an up event.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
