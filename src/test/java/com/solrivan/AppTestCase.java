/*
 * Base class for the app's Robolectric tests. Before each test it starts the stub server on the
 * port from the stub.port property and drops the AppClient and DataHelper singletons, so no app
 * state carries over. The helpers drive screens on the main looper: click, tab, tap and drag idle
 * it afterwards, and await polls a condition while idling so background work can deliver its
 * results. serverDown swaps commons-httpclient's http protocol for one whose sockets always fail,
 * so a test can check offline behaviour.
 */
package com.solrivan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.basic.ActivityStack;
import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.User;
import com.solrivan.model.db.DataHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, starting from a clean app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void resetApp() {
		server = StubServer.start(Integer.getInteger("stub.port"));
		// The app builds fresh instances of these singletons on next use, reading only what is in
		// storage.
		ReflectionHelpers.setStaticField(AppClient.class, "instance", null);
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
	}

	/** Saves a login as "auto login" does, for the account with this id in the stub's data. */
	protected User saveLogin(String id, String username) {
		User user = new User();
		user.setId(id);
		user.setUsername(username);
		user.setLogintype(AppClient.LOGIN_TYPE_LOCAL);
		DataClient.writeUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	protected MainTabActivity launch() {
		// setup runs create, start and resume, so any redirect at launch has already happened when
		// this returns.
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	protected <T extends Activity> T start(Class<T> clazz, Intent startedBy) {
		// Checks that the intent targets clazz before building the screen from it, so a test fails
		// if the app started a different screen.
		assertTrue(startedBy != null && clazz.getName().equals(startedBy.getComponent().getClassName()));
		return Robolectric.buildActivity(clazz, startedBy).setup().get();
	}

	/** The screen on top of the current tab's stack. */
	protected static Activity screen(MainTabActivity tabs) {
		// Each tab hosts an ActivityStack; its last entry is the screen on show.
		ActivityStack stack = (ActivityStack) tabs.getCurrentActivity();
		return stack.getActivity(stack.size() - 1);
	}

	protected static Intent nextStarted() {
		// Pops the oldest started intent not yet read, or gives null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void await(BooleanSupplier condition) {
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
		// time so posted results are delivered. The final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
		assertTrue(condition.getAsBoolean());
	}

	protected static View row(ListView list, int position) {
		// getChildAt counts only rows on screen, so the adapter position is shifted by the first
		// visible one. A row that is off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void tap(ListView list, int position) {
		// Scrolls the position into view first, so row has a view to pass to the click.
		list.setSelection(position);
		idle();
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	protected static int items(ListView list) {
		// A list's adapter counts its header and footer views too; subtracting them leaves the
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static View footer(ListView list) {
		// For a list with a footer, the adapter's last position is the footer view itself, so the
		// test can click it and read its visibility.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** A finger pulling the list down from its top by this many pixels. */
	protected static void drag(View view, int distance) {
		// All events share one down time, and each event time is an offset from it.
		long down = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
		// Moves in 50 pixel steps from y 10; for distance 600 the moves go to y 10, 60, ..., 560,
		// then the finger lifts at 600.
		for (int y = 10; y <= distance; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + distance, MotionEvent.ACTION_UP, x, distance, 0));
		idle();
	}

	/** While down, every connection commons-httpclient makes is refused. */
	protected static void serverDown(boolean down) {
		if (!down) {
			// With the replacement removed, commons-httpclient falls back to its default http
			// protocol.
			Protocol.unregisterProtocol("http");
			return;
		}
		// All three socket factory methods throw ConnectException, so any http request through
		// commons-httpclient fails as refused. Plain URLConnection downloads are not affected.
		Protocol.registerProtocol("http", new Protocol("http", new ProtocolSocketFactory() {
			public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
				throw new ConnectException("Connection refused");
			}

			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params)
					throws IOException {
				throw new ConnectException("Connection refused");
			}

			public Socket createSocket(String host, int port) throws IOException {
				throw new ConnectException("Connection refused");
			}
		}, 80));
	}

	protected static Activity tab(MainTabActivity tabs, int index) {
		// Clicks the tab's view, switching tabs as a user tap would.
		tabs.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return screen(tabs);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static String toast() {
		// Returns the text of the newest toast, or null if none was shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
