/*
 * Drives the account screens against the stub server: form checks, password login with and without
 * auto login, QQ and Weibo sign-in, registration, password reset and logout. A test reaches the
 * login screen by launching the tab screen with no saved login, which finishes it and starts
 * LoginActivity. The stub's QQ openid and Weibo uid come from system properties, which a test may
 * set and clearSignInIds removes afterwards. restart drops the AppClient singleton, so only what
 * was written to storage carries over.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solrivan.client.AppClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J2 login, J3 QQ login, J4 Weibo login, J5 registration, J6 open-id registration, J7 password reset, J8 logout. */
public class AccountsTest extends AppTestCase {

	/**
	 * Runs after every test, even a failing one, so a sign-in id set by one test never reaches the
	 * next.
	 */
	@After
	public void clearSignInIds() {
		System.clearProperty("stub.qq.openid");
		System.clearProperty("stub.weibo.uid");
	}

	private LoginActivity loginScreen() {
		// With no saved login the tab screen finishes at once and starts the login screen.
		assertTrue(launch().isFinishing());
		return start(LoginActivity.class, nextStarted());
	}

	/** Clicks a sign-in button on a fresh login screen and gives the screen it opens. */
	private Intent signIn(int button) {
		LoginActivity login = loginScreen();
		click(login, button);
		// The login screen finishes only after the server answers, so this polls instead of idling
		// once.
		await(login::isFinishing);
		return nextStarted();
	}

	/** Starts the app as a new process would: only the saved login is left. */
	private MainTabActivity restart() {
		// Clearing the singleton drops the in-memory session, as a new process would, leaving only
		// a login written through DataClient.
		ReflectionHelpers.setStaticField(AppClient.class, "instance", null);
		return launch();
	}

	private static void submit(Activity screen, int field, String value, String message) {
		type(screen, field, value);
		// btn_right submits the form; the expected message is the dialog that the first failing
		// check opens.
		click(screen, R.id.btn_right);
		assertEquals(message, dialogMessage());
	}

	private static String unique() {
		// Gives eight digits that change between runs, so new accounts do not clash with ones left
		// by earlier runs. The remainder is 0 to 99999999; adding 100000000 makes nine digits
		// starting with 1, and substring(1) drops that 1 while keeping leading zeros. Example:
		// remainder 345 gives "100000345", then "00000345".
		return String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
	}

	@Test
	public void loginChecksTheFormAndKeepsTheLoginOnlyWithAutoLogin() {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_right);
		assertEquals("请输入用户名", dialogMessage());
		type(login, R.id.username, "student");
		type(login, R.id.password, "654321");
		click(login, R.id.btn_right);
		await(() -> "用户名或者密码错误".equals(dialogMessage()));
		// A wrong password shows the error and leaves the login screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		click(login, R.id.btn_right);
		await(login::isFinishing);
		assertFalse(start(MainTabActivity.class, nextStarted()).isFinishing());
		// Without auto login nothing is kept: after restart the tabs finish and send the user back
		// to login.
		assertTrue(restart().isFinishing());

		login = start(LoginActivity.class, nextStarted());
		type(login, R.id.username, "lisi");
		type(login, R.id.password, "654321");
		// Ticking auto login before submitting saves this login, so the tabs stay open after
		// restart.
		click(login, R.id.auto_login);
		click(login, R.id.btn_right);
		await(login::isFinishing);
		start(MainTabActivity.class, nextStarted());
		assertFalse(restart().isFinishing());
	}

	@Test
	public void qqLoginOpensTheTabsForABoundOpenIdElseThePhoneStep() {
		// With no openid property set, the sign-in id is not bound to an account, so it leads to
		// the phone-number step.
		start(RegisterOpenIdActivity.class, signIn(R.id.qq));

		System.setProperty("stub.qq.openid", "QQ0000000001");
		MainTabActivity tabs = start(MainTabActivity.class, signIn(R.id.qq));
		// Tab 3 shows the signed-in account's details.
		tab(tabs, 3);
		assertEquals("QQ用户", text(screen(tabs), R.id.username));
		assertEquals("qq@example.com", text(screen(tabs), R.id.email));
	}

	@Test
	public void weiboLoginOpensTheTabsForABoundUidElseThePhoneStep() {
		start(RegisterOpenIdActivity.class, signIn(R.id.weibo));

		System.setProperty("stub.weibo.uid", "1000000001");
		MainTabActivity tabs = start(MainTabActivity.class, signIn(R.id.weibo));
		tab(tabs, 3);
		assertEquals("微博用户", text(screen(tabs), R.id.username));
		assertEquals("weibo@example.com", text(screen(tabs), R.id.email));
	}

	@Test
	public void registrationChecksItsFormThenShowsTheAccountAndOpensTheTabs() {
		click(loginScreen(), R.id.register);
		RegisterActivity register = start(RegisterActivity.class, nextStarted());
		// Each submit fills in one more field and checks the next complaint, in the order the form
		// checks them: name, password length, password match, phone, then agreement.
		submit(register, R.id.username, "", "请输入用户名");
		submit(register, R.id.username, "lisi", "密码的位数小于6");
		submit(register, R.id.password, "65432", "密码的位数小于6");
		submit(register, R.id.password, "654321", "两次输入的密码不一致");
		submit(register, R.id.repassword, "654321", "请输入正确的电话号码");
		submit(register, R.id.tel, "13800000004", "请同意注册协议");
		click(register, R.id.auto_agree);
		click(register, R.id.btn_right);
		// The phone number typed above already belongs to an account, so the server refuses the
		// registration.
		await(() -> "您输入的用户名、电话号码或者邮箱已经被使用".equals(dialogMessage()));

		String id = unique();
		type(register, R.id.username, "new" + id);
		type(register, R.id.tel, "139" + id);
		type(register, R.id.email, "new" + id + "@example.com");
		click(register, R.id.btn_right);
		await(register::isFinishing);
		RegisterInfoActivity info = start(RegisterInfoActivity.class, nextStarted());
		assertEquals("new" + id, text(info, R.id.username));
		assertEquals("139" + id, text(info, R.id.tel));
		assertEquals("new" + id + "@example.com", text(info, R.id.email));
		click(info, R.id.btn_right);
		assertFalse(start(MainTabActivity.class, nextStarted()).isFinishing());
	}

	@Test
	public void anUnboundOpenIdRegistersAPhoneAndThenLogsInStraightAway() {
		String id = unique();
		System.setProperty("stub.qq.openid", "QQ" + id);
		RegisterOpenIdActivity register = start(RegisterOpenIdActivity.class, signIn(R.id.qq));
		submit(register, R.id.tel, "", "请输入正确的电话号码");
		type(register, R.id.tel, "13800000004");
		click(register, R.id.btn_right);
		// This phone number is already in use, so the server refuses it.
		await(() -> "您输入的电话号码已经被使用".equals(dialogMessage()));
		type(register, R.id.tel, "137" + id);
		click(register, R.id.btn_right);
		await(register::isFinishing);
		assertFalse(start(MainTabActivity.class, nextStarted()).isFinishing());

		// After logout, the same openid is now bound, so sign-in goes straight to the tabs, and
		// the account page shows the phone just registered.
		AppClient.getInstance().logout();
		MainTabActivity tabs = start(MainTabActivity.class, signIn(R.id.qq));
		tab(tabs, 3);
		assertEquals("137" + id, text(screen(tabs), R.id.tel));
	}

	@Test
	public void passwordResetNeedsAnEmailAndSaysWhetherTheServerTookIt() {
		LoginActivity login = loginScreen();
		String[] emails = {"student@example.com", "nobody@example.com"};
		String[] messages = {"已经向服务器提出修改密码申请", "网络连接异常"};
		// The first email is accepted by the server; for the second, the app shows its network
		// error message.
		for (int i = 0; i < emails.length; i++) {
			click(login, R.id.find_password);
			ResetPasswordActivity reset = start(ResetPasswordActivity.class, nextStarted());
			click(reset, R.id.reset);
			assertEquals("请输入正确的邮箱", dialogMessage());
			type(reset, R.id.email, emails[i]);
			click(reset, R.id.reset);
			String message = messages[i];
			await(() -> message.equals(dialogMessage()));
			assertFalse(reset.isFinishing());
			// The reset screen stays open until its dialog is dismissed, then finishes.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			idle();
			assertTrue(reset.isFinishing());
		}
	}

	@Test
	public void logoutOpensTheLoginScreenAndForgetsTheSavedLogin() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		// Tab 4 holds the logout button.
		click(tab(tabs, 4), R.id.btn_logout);
		start(LoginActivity.class, nextStarted());
		assertTrue(restart().isFinishing());
	}
}
