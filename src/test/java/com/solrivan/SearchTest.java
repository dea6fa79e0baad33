/*
 * Covers the four searches reached from the search tab: by school, by specialty, by score or rank,
 * and by student. Each test except the unbound one binds a card on the stub server, logs in and
 * opens the tab. It then waits until the user carries the card id before tapping one of the four
 * rows. Spinners fill asynchronously, so choose waits for the wanted label before selecting it,
 * and count treats a list without an adapter as empty. Most flows end on the detail screen, which
 * assertDetailShown checks.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.solrivan.client.AppClient;
import com.solrivan.model.School;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21-J25: the four searches, behind the query card. */
public class SearchTest extends AppTestCase {
	/**
	 * Set by each test when it launches, and read by assertDetailShown to find the screen on top.
	 */
	private MainTabActivity tabs;

	/** Binds a card to the stub's first account, then opens one of 搜索's searches for it. */
	private Activity openSearch(int search) {
		server.bindCard("1", "C1001", "P1001");
		saveLogin("1", "student");
		tabs = launch();
		click(screen(tabs), R.id.btn_search);
		// Waiting for the card id keeps the row tap from racing the binding request made when the
		// tab opens.
		await(() -> AppClient.getInstance().getUser().getCard_id() != null);
		pick(screen(tabs), R.id.listview, search);
		return screen(tabs);
	}

	private static void pick(Activity activity, int listId, int position) {
		tap((ListView) activity.findViewById(listId), position);
	}

	private static void choose(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// Keeps polling until the label is present, so setSelection is never called with -1 while
		// the adapter still holds an earlier or empty list.
		await(() -> indexOf(spinner.getAdapter(), item) >= 0);
		spinner.setSelection(indexOf(spinner.getAdapter(), item));
		// Idling lets the selection listener run, and that listener is what refills the dependent
		// spinners.
		idle();
	}

	private static int indexOf(Adapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Matches on toString, so items are found by their displayed label whatever type the
			// adapter holds.
			if (adapter.getItem(i).toString().equals(item)) {
				return i;
			}
		}
		return -1;
	}

	private static int count(Activity activity, int listId) {
		Adapter adapter = ((AdapterView<?>) activity.findViewById(listId)).getAdapter();
		// A null adapter before data arrives counts as zero rows, so awaits can poll without
		// throwing.
		return adapter == null ? 0 : adapter.getCount();
	}

	private void assertDetailShown() {
		Activity detail = screen(tabs);
		assertTrue(detail instanceof DetailActiviy);
		// The detail table must reach six rows before its heading text is checked.
		await(() -> count(detail, R.id.detail) == 6);
		assertTrue(text(detail, R.id.info).endsWith("往年的录取详情"));
	}

	@Test
	public void unboundUserIsToldAndTheSiteGivesNoData() {
		// Account 4 has no card bound. The tab shows the not-bound dialog and leaves the card id
		// null, yet the searches can still be opened.
		saveLogin("4", "lisi");
		tabs = launch();
		click(screen(tabs), R.id.btn_search);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(tabs.getString(R.string.notbind), dialogMessage());
		assertNull(AppClient.getInstance().getUser().getCard_id());

		// Waiting for the loading dialog to close means the school spinner has finished loading,
		// so the search is refused for having no school chosen.
		pick(screen(tabs), R.id.listview, 0);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		await(() -> !loading.isShowing());
		click(screen(tabs), R.id.btn_search);
		assertEquals("请选择学校", dialogMessage());

		click(screen(tabs), R.id.btn_left);
		// The fourth row is the student search; without a card the site returns no data, which
		// ends in the empty-result toast.
		pick(screen(tabs), R.id.listview, 3);
		type(screen(tabs), R.id.inputvalue, "600");
		click(screen(tabs), R.id.btn_search);
		await(() -> "查询结果为空".equals(toast()));
	}

	@Test
	public void bySchoolThenSpecialtyToTheDetailTable() {
		Activity search = openSearch(0);
		assertTrue(search instanceof SearchSchoolActivity);
		assertEquals("P1001", AppClient.getInstance().getUser().getCard_password());
		choose(search, R.id.spinner_school, "燕京理工大学");
		choose(search, R.id.spinner_specialty, "计算机科学与技术");
		click(search, R.id.btn_search);
		assertDetailShown();
		assertTrue(text(screen(tabs), R.id.info).startsWith("【燕京理工大学】【计算机科学与技术】专业"));

		click(screen(tabs), R.id.btn_left);
		// A school with no specialties in the chosen batch raises a dialog and leaves no specialty
		// selected, so the search then asks for one.
		choose(search, R.id.spinner_pici, "第二批");
		choose(search, R.id.spinner_school, "京北大学");
		await(() -> "所选的学校在该批次没有录取专业请重新选择学校".equals(dialogMessage()));
		click(search, R.id.btn_search);
		assertEquals("请选择专业", dialogMessage());
		choose(search, R.id.spinner_layer, "专科");
		choose(search, R.id.spinner_school, "京郊农业职业学院");
		choose(search, R.id.spinner_specialty, "作物生产技术");
	}

	@Test
	public void bySpecialtyToItsSchoolsAndADetail() {
		Activity search = openSearch(1);
		choose(search, R.id.spinner_class, "工学");
		choose(search, R.id.spinner_specialty, "计算机科学与技术");
		// Changing the layer after the specialty was chosen leaves no valid specialty, so the
		// search asks for one again.
		choose(search, R.id.spinner_layer, "专科");
		click(search, R.id.btn_search);
		assertEquals("请选择专业", dialogMessage());
		choose(search, R.id.spinner_layer, "本科");

		choose(search, R.id.spinner_class, "工学");
		choose(search, R.id.spinner_specialty, "计算机科学与技术");
		// No school offers the specialty in this batch, which gives a result screen reporting zero
		// schools plus a toast.
		choose(search, R.id.spinner_pici, "第三批");
		click(search, R.id.btn_search);
		Activity none = screen(tabs);
		await(() -> text(none, R.id.info).length() > 0);
		assertEquals("开设计算机科学与技术专业的院校有0所", text(none, R.id.info));
		assertEquals("没有查询到信息", toast());
		click(none, R.id.btn_left);

		// In the first batch four schools offer it; tapping one of them opens its detail.
		choose(search, R.id.spinner_pici, "第一批");
		click(search, R.id.btn_search);
		Activity schools = screen(tabs);
		assertTrue(schools instanceof SearchSchoolListActivity);
		await(() -> count(schools, R.id.listview) == 4);
		assertEquals("开设计算机科学与技术专业的院校有4所", text(schools, R.id.info));
		assertTrue(((ListView) schools.findViewById(R.id.listview)).getItemAtPosition(0) instanceof School);
		pick(schools, R.id.listview, 1);
		assertDetailShown();
	}

	@Test
	public void byScoreThenRankToTwoListsAndADetail() {
		Activity search = openSearch(2);
		// Empty input is refused with a dialog before any request is made.
		click(search, R.id.btn_search);
		assertEquals("请输入分数/位次", dialogMessage());

		type(search, R.id.inputvalue, "600");
		click(search, R.id.btn_search);
		Activity scores = screen(tabs);
		assertTrue(scores instanceof SearchScoreListActivity);
		// Score results fill two lists, and both counts must arrive before the screen is checked.
		await(() -> count(scores, R.id.listview1) == 2 && count(scores, R.id.listview2) == 1);
		assertTrue(text(scores, R.id.info).length() > 0);
		click(scores, R.id.btn_left);

		// Switching the type spinner to rank reuses the same screen with a rank value instead of a
		// score.
		choose(search, R.id.spinner_searchtype, "位次");
		type(search, R.id.inputvalue, "5000");
		click(search, R.id.btn_search);
		Activity ranks = screen(tabs);
		await(() -> count(ranks, R.id.listview1) == 3 && count(ranks, R.id.listview2) == 1);
		pick(ranks, R.id.listview2, 0);
		assertDetailShown();
	}

	@Test
	public void byStudentToThePassTables() {
		Activity search = openSearch(3);
		click(search, R.id.btn_search);
		assertEquals("请输入分数/位次", dialogMessage());

		type(search, R.id.inputvalue, "600");
		click(search, R.id.btn_search);
		Activity result = screen(tabs);
		assertTrue(result instanceof SearchStudentDetailActivity);
		// The third table is polled until it has more than one row, because the tables load
		// asynchronously; the first table must then have exactly two.
		await(() -> count(result, R.id.detail3) > 1);
		assertTrue(text(result, R.id.info).length() > 0);
		assertTrue(text(result, R.id.info1).length() > 0);
		assertEquals(2, count(result, R.id.detail1));
		assertTrue(shown(result.findViewById(R.id.horizontalScrollView2)));
	}
}
