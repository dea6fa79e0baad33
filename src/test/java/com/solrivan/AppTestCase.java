package com.solrivan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrivan.basic.ActivityStack;
import com.solrivan.client.AppClient;
import com.solrivan.client.DataClient;
import com.solrivan.model.User;
import com.solrivan.model.db.DataHelper;

import java.util.function.BooleanSupplier;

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
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	protected <T extends Activity> T start(Class<T> clazz, Intent startedBy) {
		assertTrue(startedBy != null && clazz.getName().equals(startedBy.getComponent().getClassName()));
		return Robolectric.buildActivity(clazz, startedBy).setup().get();
	}

	/** The screen on top of the current tab's stack. */
	protected static Activity screen(MainTabActivity tabs) {
		ActivityStack stack = (ActivityStack) tabs.getCurrentActivity();
		return stack.getActivity(stack.size() - 1);
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void await(BooleanSupplier condition) {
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
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
