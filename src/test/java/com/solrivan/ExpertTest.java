/*
 * Checks the expert tab. Its list loads ten experts, the footer loads the rest, and a long pull
 * reloads the first page. With the server down, a new launch still shows the saved list along with
 * a timeout toast. The second test opens one expert, toggles the introduction between three and
 * thirty lines, and checks that the call button asks before starting a call intent.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivan.model.Expert;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19 the expert list, J20 an expert's page. */
public class ExpertTest extends AppTestCase {

	@Test
	public void expertsPageRefreshOnPullAndStayWhenTheServerIsDown() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		ListView list = experts(tabs);
		View footer = footer(list);
		// The first page holds ten experts and the footer offers more. Twelve exist in all, so
		// after the second page the footer hides.
		assertTrue(items(list) == 10 && shown(footer));
		footer.performClick();
		await(() -> items(list) == 12);
		assertFalse(shown(footer));

		// A 600 pixel pull refreshes the list, replacing it with the first page again. No toast
		// follows, so no error occurred.
		drag(list, 600);
		await(() -> items(list) == 10);
		assertNull(toast());

		serverDown(true);
		try {
			tabs = launch();
			ListView saved = experts(tabs);
			await(() -> "网络连接超时".equals(toast()));
			assertEquals(10, items(saved));
			// Position 1 is the first data row, after the pull-to-refresh header.
			assertEquals("王建国", ((Expert) saved.getItemAtPosition(1)).getName());
		} finally {
			serverDown(false);
		}
	}

	@Test
	public void detailExpandsAndCallsTheServiceNumberAfterAsking() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		tap(experts(tabs), 1);
		ExpertDetailActivity detail = (ExpertDetailActivity) screen(tabs);
		assertEquals("专家：王建国", text(detail, R.id.name));
		assertEquals("职位：高级教师", text(detail, R.id.position));
		assertEquals("擅长领域：志愿填报", text(detail, R.id.good_at));
		assertEquals("擅长区域：北京", text(detail, R.id.good_position));
		TextView information = (TextView) detail.findViewById(R.id.information);
		assertTrue(information.getText().toString().startsWith("简介：从事高考志愿填报指导二十年"));
		click(detail, R.id.information_more);
		assertEquals(30, information.getMaxLines());
		click(detail, R.id.information_more);
		assertEquals(3, information.getMaxLines());

		click(detail, R.id.baoming);
		assertEquals("呼叫010-12345678", dialogMessage());
		// No call starts until the dialog's positive button is pressed.
		assertNull(nextStarted());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-12345678", call.getDataString());
	}

	private static ListView experts(MainTabActivity tabs) {
		ListView list = (ListView) tab(tabs, 1).findViewById(R.id.listview);
		// The list is ready once its header progress bar is hidden.
		await(() -> !shown(list.findViewById(R.id.head_progressBar)));
		return list;
	}
}
