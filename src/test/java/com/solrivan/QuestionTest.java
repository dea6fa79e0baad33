/*
 * Checks the two lists on the question screen: the user's own questions on the left and all
 * questions on the right, each paged ten at a time with a footer that loads more. The test also
 * switches the sort from time to answer count through a radio group opened from the title. It then
 * confirms that the sorted lists equal what DataClient.readList returns for the questions and
 * questions_right keys.
 */
package com.solrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.solrivan.client.DataClient;
import com.solrivan.model.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J16 the question lists. */
public class QuestionTest extends AppTestCase {

	@Test
	public void myAndAllQuestionsPageAndSortByTimeOrAnswers() {
		saveLogin("1", "student");
		MainTabActivity tabs = launch();
		click(screen(tabs), R.id.btn_question);
		QuestionActivity questions = (QuestionActivity) screen(tabs);
		ListView mine = (ListView) questions.findViewById(R.id.listview_left);
		ListView all = (ListView) questions.findViewById(R.id.listview_right);
		await(() -> ids(mine).size() == 10);
		assertEquals(Arrays.asList("14", "13", "12", "11", "9", "8", "7", "5", "4", "2"), ids(mine));
		// The right list stays empty until its side is opened, so it does not load with the
		// screen.
		assertEquals(0, ids(all).size());
		serverDown(true);
		try {
			// A footer click while the server is down must fail and leave the footer clickable
			// again. That lets the later click, with the server back, load the eleventh question.
			footer(mine).performClick();
			await(() -> footer(mine).isClickable());
		} finally {
			serverDown(false);
		}
		footer(mine).performClick();
		await(() -> ids(mine).size() == 11);
		assertEquals("1", ids(mine).get(10));
		// The user has eleven questions, so once the second page holds the last one the footer
		// hides.
		assertFalse(shown(footer(mine)));

		click(questions, R.id.righttext);
		assertTrue(shown(all) && !shown(mine));
		await(() -> ids(all).size() == 10);
		assertEquals(Arrays.asList("14", "13", "12", "11", "10", "9", "8", "7", "6", "5"), ids(all));
		footer(all).performClick();
		// All fourteen questions fit in two pages.
		await(() -> ids(all).size() == 14);

		View sort = questions.findViewById(R.id.radiogroup);
		assertFalse(shown(sort));
		click(questions, R.id.title);
		assertTrue(shown(sort) && shown(mine));
		click(questions, R.id.by_count);
		assertFalse(shown(sort));
		// Changing the sort reloads both lists from their first page, so the right list drops from
		// fourteen rows back to ten.
		await(() -> ids(all).size() == 10 && "1".equals(ids(mine).get(0)));
		assertEquals(Arrays.asList("1", "2", "7", "4", "14", "13", "12", "11", "9", "8"), ids(mine));
		assertEquals(Arrays.asList("1", "2", "7", "3", "10", "4", "14", "13", "12", "11"), ids(all));
		assertEquals(ids(mine), ids(DataClient.readList(RuntimeEnvironment.getApplication(), "questions")));
		assertEquals(ids(all), ids(DataClient.readList(RuntimeEnvironment.getApplication(), "questions_right")));
	}

	/**
	 * Reads only data rows, from the header count up to the count minus footers, so the load-more
	 * footer is never cast to Question.
	 */
	static List<String> ids(ListView list) {
		List<Question> shown = new ArrayList<Question>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			shown.add((Question) list.getItemAtPosition(i));
		}
		return ids(shown);
	}

	/**
	 * Keeps the list order, which the order assertions rely on.
	 */
	static List<String> ids(List<Question> questions) {
		List<String> ids = new ArrayList<String>();
		for (Question question : questions) {
			ids.add(question.getQuestionId());
		}
		return ids;
	}
}
