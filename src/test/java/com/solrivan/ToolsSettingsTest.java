/*
 * Exercises the tools, user and settings tabs of MainTabActivity. Some tests reuse a saved login,
 * while others go through the login screen with login. That path relies on launch finishing the
 * tab activity when nobody is logged in, then follows the intents that launch and the login
 * activity start. Dialogs are confirmed with confirm. State changed on the stub server or in
 * system properties is restored in finally blocks so later tests see the defaults.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.client.AppClient;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26 tools, J27 user page, J28 settings. */
public class ToolsSettingsTest extends AppTestCase {

	/**
	 * The button picks the login path: the plain login button or a third-party button, which the
	 * stub answers according to the system properties the test sets.
	 */
	private MainTabActivity login(int button) {
		assertTrue(launch().isFinishing());
		LoginActivity login = start(LoginActivity.class, nextStarted());
		type(login, R.id.username, "student");
		type(login, R.id.password, "123456");
		click(login, button);
		// Finishing the login activity starts the tab activity again, and the second nextStarted
		// returns that intent.
		await(login::isFinishing);
		return start(MainTabActivity.class, nextStarted());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void clickRow(Activity screen, int list, int position) {
		tap((ListView) screen.findViewById(list), position);
	}

	/**
	 * Rows are laid out only after the adapter fills, so this waits for the row view before
	 * reading its right-hand label.
	 */
	private static String rightText(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		await(() -> view.getChildCount() > position);
		return ((TextView) view.getChildAt(position).findViewById(R.id.rightText)).getText().toString();
	}

	@Test
	public void toolsCountDownToTheExamExplainAndCallTheService() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		Activity tool = tab(tabs, 2);
		// The exam falls on day 7 of month 6 of this year, or of next year once that day has
		// passed. For example, from day 1 of month 6 the expected count is 6 days, and on the day
		// itself it is 0.
		LocalDate today = LocalDate.now();
		LocalDate exam = today.withMonth(6).withDayOfMonth(7);
		if (today.isAfter(exam)) {
			exam = exam.plusYears(1);
		}
		assertEquals("距离" + exam.getYear() + "年高考还有" + ChronoUnit.DAYS.between(today, exam) + "天", text(tool, R.id.time));

		click(tool, R.id.listitem_explain);
		assertTrue(screen(tabs) instanceof ToolExplainActivity);
		click(screen(tabs), R.id.btn_left);
		assertSame(tool, screen(tabs));

		// The service screen's call button asks for confirmation, and confirming starts an
		// ACTION_CALL intent for the same number as a tel: URI.
		click(tool, R.id.listitem_onebyone);
		assertTrue(screen(tabs) instanceof ToolServiceActiviy);
		click(screen(tabs), R.id.btn_service);
		assertEquals("呼叫010-00000000", dialogMessage());
		confirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-00000000", call.getDataString());
	}

	@Test
	public void theUserPageShowsTheLoggedInAccount() {
		Activity user = tab(login(R.id.btn_right), 3);
		assertEquals("student", text(user, R.id.username));
		// These fields are filled from the account returned when logging in through the login
		// screen.
		assertEquals("student@example.com", text(user, R.id.email));
		assertEquals("13800000001", text(user, R.id.tel));
		assertEquals("北京", text(user, R.id.address));
		assertEquals("理科", text(user, R.id.type));
		ImageView head = (ImageView) user.findViewById(R.id.image_head);
		// The head image loads asynchronously, so the test only waits for a drawable to be set.
		await(() -> head.getDrawable() != null);
	}

	@Test
	public void settingsShowAboutTakeFeedbackAndCheckForUpdates() {
		saveLogin("4", "lisi");
		Activity set = tab(launch(), 4);
		clickRow(set, R.id.listview2, 0);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals("关于", shadowOf(about).getTitle());

		clickRow(set, R.id.listview2, 1);
		// Confirming the feedback dialog with no text is refused with a toast.
		confirm();
		assertEquals("输入内容为空", toast());
		// The nanoTime suffix makes the text unique, so the server check below cannot match
		// feedback left by an earlier run.
		String feedback = "反馈" + System.nanoTime();
		clickRow(set, R.id.listview2, 1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(feedback);
		confirm();
		await(() -> "回馈成功".equals(toast()));
		assertTrue(server.feedbacks("4").contains(feedback));

		clickRow(set, R.id.listview2, 2);
		// The stub reports a newer version, so the update dialog appears, and confirming opens the
		// download address through an ACTION_VIEW intent.
		await(() -> "有新版本是否更新？".equals(dialogMessage()));
		confirm();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/SXT/app.apk"));
		// Once the stub's latest version matches, the check reports the current version; the
		// finally block restores the stub for other tests.
		server.setLatestVersion("1.0");
		try {
			clickRow(set, R.id.listview2, 2);
			await(() -> "当前是最新版本".equals(toast()));
		} finally {
			server.setLatestVersion("1.1");
		}
	}

	@Test
	public void thePictureSwitchIsKeptAndDecidesWhetherPicturesLoad() {
		MainTabActivity tabs = login(R.id.btn_right);
		// The picture switch is turned off before the user tab is opened, so that tab's head image
		// is never loaded. The setting is kept, so a fresh launch shows the switch unchecked.
		click(tab(tabs, 4), R.id.switchbutton);
		ImageView off = (ImageView) tab(tabs, 3).findViewById(R.id.image_head);

		tabs = launch();
		CompoundButton picture = (CompoundButton) tab(tabs, 4).findViewById(R.id.switchbutton);
		assertFalse(picture.isChecked());
		picture.performClick();
		ImageView on = (ImageView) tab(tabs, 3).findViewById(R.id.image_head);
		await(() -> on.getDrawable() != null);
		// The image view from before the relaunch stays empty, showing that the switch decided
		// whether the picture loaded.
		assertNull(off.getDrawable());
	}

	@Test
	public void theBindingRowsShowTheWeiboOrQqNicknameElseUnbound() {
		saveLogin("1", "student");
		Activity set = tab(launch(), 4);
		assertEquals("未绑定", rightText(set, R.id.listview1, 0));
		assertEquals("未绑定", rightText(set, R.id.listview1, 1));
		// These properties make the stub's third-party logins succeed. Logging in through each
		// button must then fill only that provider's binding row.
		System.setProperty("stub.qq.openid", "QQ0000000001");
		System.setProperty("stub.weibo.uid", "1000000001");
		try {
			// Logging out first makes launch inside login finish again, so that the login screen
			// is reached.
			AppClient.getInstance().logout();
			set = tab(login(R.id.qq), 4);
			assertEquals("未绑定", rightText(set, R.id.listview1, 0));
			assertEquals("QQ用户", rightText(set, R.id.listview1, 1));
			AppClient.getInstance().logout();
			set = tab(login(R.id.weibo), 4);
			assertEquals("微博用户", rightText(set, R.id.listview1, 0));
			assertEquals("未绑定", rightText(set, R.id.listview1, 1));
		} finally {
			System.clearProperty("stub.qq.openid");
			System.clearProperty("stub.weibo.uid");
		}
	}
}
