/*
 * Covers the ask-a-question and answer screens against the stub server that AppTestCase provides.
 * Each flow first checks the dialogs for empty fields. It then posts once with serverDown(true) to
 * see the network-failure dialog while the screen stays put, and restores the server in a finally
 * block so a failed assertion cannot leave later tests offline. A second post must show the
 * success dialog and the refreshed list, and closing the dialog must return to the previous
 * screen.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.ListView;

import com.solrivan.model.Answer;
import com.solrivan.model.Question;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J17 asking, J18 answers and answering. */
public class QuestionAskTest extends AppTestCase {

	@Test
	public void askingNeedsTitleAndContentAndTheQuestionShowsOnRefresh() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_question);
		QuestionActivity questions = (QuestionActivity) screen(tabs);
		ListView mine = (ListView) questions.findViewById(R.id.listview_left);
		// The first page of ten must be loaded first, so that the new question's appearance below
		// can only come from the refresh after posting.
		await(() -> QuestionTest.ids(mine).size() == 10);
		click(questions, R.id.btn_right);
		QuestionMakeActivity make = (QuestionMakeActivity) screen(tabs);
		click(make, R.id.btn_postquesion);
		assertEquals("请输入标题", dialogMessage());
		type(make, R.id.question_title, "二本线能报哪些学校");
		click(make, R.id.btn_postquesion);
		assertEquals("请输入内容", dialogMessage());
		type(make, R.id.question_content, "今年估分五百左右。");
		serverDown(true);
		try {
			click(make, R.id.btn_postquesion);
			await(() -> "提出问题失败，请检查网络连接".equals(dialogMessage()));
			closeDialog();
			assertEquals(make, screen(tabs));
		} finally {
			serverDown(false);
		}
		click(make, R.id.btn_postquesion);
		await(() -> "成功提出问题".equals(dialogMessage()));
		// A successful post reloads the user's list, so the new title shows up without a manual
		// refresh.
		await(() -> "二本线能报哪些学校".equals(((Question) mine.getItemAtPosition(1)).getTitle()));
		closeDialog();
		assertEquals(questions, screen(tabs));
	}

	@Test
	public void answersPageAndAnAnswerIsSavedAndCounted() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_question);
		QuestionActivity questions = (QuestionActivity) screen(tabs);
		ListView mine = (ListView) questions.findViewById(R.id.listview_left);
		// Opening the sort options from the title and choosing by_count orders the list by
		// answers, which puts question 1 first; that question is tapped below and has 12 answers.
		click(questions, R.id.title);
		click(questions, R.id.by_count);
		await(() -> QuestionTest.ids(mine).size() == 10 && "1".equals(QuestionTest.ids(mine).get(0)));
		tap(mine, 1);
		QuestionAnswerListActivity answers = (QuestionAnswerListActivity) screen(tabs);
		assertEquals("答案：12", text(answers, R.id.bottom_left));
		ListView list = (ListView) answers.findViewById(R.id.listview);
		// Answers arrive ten per page. The first page shows ten rows with a visible footer, and
		// clicking the footer loads the last two of twelve and hides the footer because nothing is
		// left.
		await(() -> items(list) == 10 && shown(footer(list)));
		footer(list).performClick();
		await(() -> items(list) == 12);
		assertFalse(shown(footer(list)));

		// Answering follows the same sequence as asking: an empty check, an offline failure that
		// keeps the screen, then success. The failure text expected here is the same string the
		// ask screen uses.
		click(answers, R.id.bottom_right);
		QuestionAnswerActivity answer = (QuestionAnswerActivity) screen(tabs);
		click(answer, R.id.btn_answer);
		assertEquals("输入内容为空", dialogMessage());
		type(answer, R.id.answer_content, "先看位次再看分数。");
		serverDown(true);
		try {
			click(answer, R.id.btn_answer);
			await(() -> "提出问题失败，请检查网络连接".equals(dialogMessage()));
			closeDialog();
			assertEquals(answer, screen(tabs));
		} finally {
			serverDown(false);
		}
		click(answer, R.id.btn_answer);
		await(() -> "成功回答问题".equals(dialogMessage()));
		// After a successful answer the list reloads from its first page, so it drops back to ten
		// rows with the new answer near the top, and the count label goes from 12 to 13.
		await(() -> items(list) == 10);
		assertEquals("先看位次再看分数。", ((Answer) list.getItemAtPosition(1)).getAnswerContent());
		assertEquals("答案：13", text(answers, R.id.bottom_left));
		closeDialog();
		assertEquals(answers, screen(tabs));
	}

	/**
	 * Presses the negative button of the latest dialog, which the success dialogs use to go back.
	 * It then idles the main looper so the screen change lands before the next assertion.
	 */
	private static void closeDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}
}
