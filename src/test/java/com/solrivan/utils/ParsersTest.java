/*
 * Feeds hand-written XML and HTML to the XmlUtil and HtmlUtil parsers and checks the fields they
 * extract. XML comes from xml, which wraps the body in a UTF-8 root element. HTML is served by a
 * local JDK HttpServer on a free port, because HtmlUtil loads from a URL. The user and bind
 * parsers use the AppClient singleton, so its instance field is reset before a user is parsed.
 */
package com.solrivan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrivan.client.AppClient;
import com.solrivan.model.Detail;
import com.solrivan.model.Lecture;
import com.solrivan.model.Question;
import com.solrivan.model.SchoolPass;
import com.solrivan.model.User;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J30: the public parsers on given input. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * A single root keeps the input well-formed when the body holds several sibling elements.
	 */
	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + body + "</root>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void lecturesAndQuestions() throws Exception {
		List<Lecture> lectures = XmlUtil.parseLectures(xml("<Lecture><id>7</id><name>填报技巧</name><teacher>王老师</teacher>"
				+ "<status>1</status><information>讲座简介</information></Lecture><Lecture><id>8</id></Lecture>"));
		// The second Lecture has only an id and still counts, so missing child elements do not
		// drop an entry.
		assertEquals(2, lectures.size());
		assertEquals("7", lectures.get(0).getSid());
		assertEquals("王老师", lectures.get(0).getTeacher());
		assertEquals("讲座简介", lectures.get(0).getInformation());

		List<Question> questions = XmlUtil.parseQuestions(xml("<question><questionId>3</questionId><title>问</title>"
				+ "<createdate>2013-06-01 08:30:00</createdate><answer_count>4</answer_count></question>"));
		assertEquals(1, questions.size());
		assertEquals("2013-06-01 08:30:00", questions.get(0).getDate());
		// answer_count becomes an int, while createdate is kept as the exact string.
		assertEquals(4, questions.get(0).getAnswer_count());
	}

	@Test
	public void userBindCardAndVersion() throws Exception {
		// Clearing the singleton stops a user left by another test from affecting the result.
		ReflectionHelpers.setStaticField(AppClient.class, "instance", null);
		Map<String, Object> result = XmlUtil.parseUser(xml("<result>1</result><user><userId>5</userId>"
				+ "<username>student</username><email>s@example.com</email><imageUrl> </imageUrl></user>"));
		assertEquals("1", result.get("result"));
		User user = (User) result.get("user");
		assertEquals("5", user.getId());
		// An imageUrl holding only a space gives a null head photo URL.
		assertNull(user.getHeadphotoUrl());
		// A null stream gives an empty map instead of an exception.
		assertTrue(XmlUtil.parseUser(null).isEmpty());

		AppClient.getInstance().setUser(user);
		// When isbind is true, the card id and password are copied onto the current user and true
		// is returned. When it is false, the stored card stays untouched and false is returned.
		// Any other value gives null.
		assertTrue(XmlUtil.parseBind(xml("<isbind>true</isbind><cardid>C100</cardid><cardpwd>P200</cardpwd>")));
		assertEquals("C100", AppClient.getInstance().getUser().getCard_id());
		assertEquals("P200", AppClient.getInstance().getUser().getCard_password());
		assertFalse(XmlUtil.parseBind(xml("<isbind>false</isbind><cardid>null</cardid>")));
		assertEquals("C100", AppClient.getInstance().getUser().getCard_id());
		assertNull(XmlUtil.parseBind(xml("<isbind>maybe</isbind>")));

		Map<String, Object> card = XmlUtil.parseCard(xml("<Kldm>1</Kldm><Ssdm>11</Ssdm>"));
		assertEquals("1", card.get("Kldm"));
		assertEquals("11", card.get("Ssdm"));
		// The spaces around the result value are trimmed away.
		Map<String, String> version = XmlUtil.parseNewVersion(xml("<result> 1.1 </result><downloadAddress>http://d/a.apk</downloadAddress>"));
		assertEquals("1.1", version.get("result"));
		assertEquals("http://d/a.apk", version.get("downloadAddress"));
	}

	@Test
	public void indentedResponsesAndTextInPiecesKeepEachField() throws Exception {
		// Indented newlines between elements create whitespace text nodes, and the entity inside
		// the name can make the parser deliver its text in pieces. These inputs check that neither
		// case blanks or cuts a field.
		String n = "\n  ";
		Lecture lecture = XmlUtil.parseLectures(xml(n + "<Lecture>" + n + "<id>7</id>" + n + "<name>冲&amp;稳</name>" + n
				+ "<status>1</status>" + n + "</Lecture>" + n)).get(0);
		assertEquals("7", lecture.getSid());
		assertEquals("冲&稳", lecture.getName());
		assertEquals("1", lecture.getStatus());
		Question question = XmlUtil.parseQuestions(xml("<question>" + n + "<title>问</title>" + n
				+ "<createdate>2013-06-01 08:30:00</createdate>" + n + "</question>")).get(0);
		assertEquals("问", question.getTitle());
		assertEquals("2013-06-01 08:30:00", question.getDate());
		assertEquals("答", XmlUtil.parseAnswers(xml("<Answer>" + n + "<answerContent>答</answerContent>" + n + "</Answer>"))
				.get(0).getAnswerContent());
		assertEquals("王", XmlUtil.parseExperts(xml("<Teacher>" + n + "<name>王</name>" + n + "</Teacher>")).get(0).getName());

		ReflectionHelpers.setStaticField(AppClient.class, "instance", null);
		Map<String, Object> result = XmlUtil.parseUser(xml("<result>1</result>" + n + "<user>" + n + "<userId>5</userId>" + n
				+ "</user>" + n));
		assertEquals("1", result.get("result"));
		assertEquals("5", ((User) result.get("user")).getId());
		assertEquals("11", XmlUtil.parseCard(xml("<Ssdm>11</Ssdm>" + n)).get("Ssdm"));
		Map<String, String> version = XmlUtil.parseNewVersion(xml("<result>1.1</result>" + n
				+ "<downloadAddress>http://d/a.apk</downloadAddress>" + n));
		assertEquals("1.1", version.get("result"));
		assertEquals("http://d/a.apk", version.get("downloadAddress"));
	}

	@Test
	public void detailAndSchoolPassPages() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress below.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The detail page is a run of paragraphs: a heading, a label, the bracketed school line,
		// then six values per year. Two years give two list entries; within each year the fourth
		// value is read as sScore and the sixth as count, for example 620 and 28.
		serve(http, "/detail", "<p>录取详情</p><p>院校</p><p>【甲大学】【计算机】【北京】【公办】【本科】</p>"
				+ "<p>2013</p><p>550</p><p>650</p><p>620</p><p>600</p><p>30</p>"
				+ "<p>2012</p><p>540</p><p>640</p><p>610</p><p>590</p><p>28</p>");
		// Each STYLE4 span names a batch and pairs in order with a school table. Header rows are
		// skipped, so the second table gives an empty list, and the fourth cell of a row is read
		// as count2.
		serve(http, "/pass", "<h1>600分考生录取情况</h1><span class=\"STYLE4\">第一批</span><span class=\"STYLE4\">第二批</span>"
				+ "<table class=\"school\"><tr><th>院校</th></tr><tr><td>甲大学</td><td>计算机</td><td>3</td><td>30</td></tr></table>"
				+ "<table class=\"school\"><tr><th>院校</th></tr></table>");
		serve(http, "/empty", "<p>没有数据</p>");
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			Detail detail = HtmlUtil.loadDetail(base + "/detail");
			assertEquals("【甲大学】", detail.getName());
			assertEquals("【本科】", detail.getLayer());
			assertEquals(2, detail.getList().size());
			assertEquals("2012", detail.getList().get(1).getYear());
			assertEquals("620", detail.getList().get(0).getsScore());
			assertEquals("28", detail.getList().get(1).getCount());
			// A page without the expected structure gives null for a detail and an empty map for
			// pass tables.
			assertNull(HtmlUtil.loadDetail(base + "/empty"));

			Map<String, Object> pass = HtmlUtil.loadSchoolPass(base + "/pass");
			assertEquals("600分考生录取情况", pass.get("info"));
			@SuppressWarnings("unchecked")
			List<SchoolPass> list = (List<SchoolPass>) pass.get("list");
			assertEquals(2, list.size());
			assertEquals("第一批", list.get(0).getType());
			assertEquals("30", list.get(0).getList().get(0).getCount2());
			assertTrue(list.get(1).getList().isEmpty());
			assertTrue(HtmlUtil.loadSchoolPass(base + "/empty").isEmpty());
		} finally {
			// Stopping with zero delay frees the port even when an assertion above has failed.
			http.stop(0);
		}
	}

	/**
	 * Each path serves the body inside a full html document, with an explicit UTF-8 content type
	 * and the exact byte length.
	 */
	private static void serve(HttpServer http, String path, String body) {
		http.createContext(path, exchange -> {
			byte[] bytes = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}
}
