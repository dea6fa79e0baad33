/*
 * Turns XML read from an input stream into model objects, maps or a flag, with one public parse
 * method for each response shape. Each method builds a SAX parser from newFactory, gives it a
 * private handler bound to a fresh list or map, and returns that container after parsing, so a
 * parse that fails midway returns a partly filled result. All handlers follow one pattern:
 * startElement records the current element name and clears a text buffer, characters writes the
 * buffered text into the matching field, and endElement forgets the element name. UserHandler and
 * BindHandler also read or update the user held by AppClient's shared instance.
 */
package com.solrivan.utils;

import com.solrivan.client.AppClient;
import com.solrivan.model.Answer;
import com.solrivan.model.Expert;
import com.solrivan.model.Lecture;
import com.solrivan.model.Question;
import com.solrivan.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlUtil {

	/**
	 * Builds a new factory for every parse call; if a feature call fails, the failure is swallowed
	 * and the factory is returned anyway, so parsing goes ahead with the parser's default entity
	 * handling.
	 */
	private static SAXParserFactory newFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep external entities out of parsed server responses
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		return factory;
	}

	/**
	 * The stream goes to the parser without the null check that parseAnswers and the later methods
	 * make. Configuration and SAX errors are printed and swallowed, so callers get the lectures
	 * completed before the error, possibly an empty list, while an IOException reaches the caller.
	 */
	public static List<Lecture> parseLectures(InputStream inputStream) throws IOException {
		List<Lecture> list = new ArrayList<Lecture>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, new LectureHandler(list));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same flow as parseLectures, but QuestionHandler adds each question as soon as its start tag
	 * is seen, so a parse error can leave a partly filled last question in the result.
	 */
	public static List<Question> parseQuestions(InputStream inputStream) throws IOException {
		List<Question> list = new ArrayList<Question>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, new QuestionHandler(list));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * A null stream skips parsing and yields an empty list rather than an error.
	 */
	public static List<Answer> parseAnswers(InputStream inputStream) throws IOException {
		List<Answer> list = new ArrayList<Answer>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new AnswerHandler(list));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Like parseAnswers, null input gives an empty list; experts are read from Teacher elements.
	 */
	public static List<Expert> parseExperts(InputStream inputStream) throws IOException {
		List<Expert> list = new ArrayList<Expert>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new ExpertHandler(list));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns a map that may hold a "result" string and a "user" entry; the map stays empty when
	 * the stream is null or no matching elements appear, so callers must handle missing keys.
	 */
	public static Map<String, Object> parseUser(InputStream inputStream) throws IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new UserHandler(result));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Collects the Kldm and Ssdm element texts under the same keys; an absent element leaves its
	 * key missing.
	 */
	public static Map<String, Object> parseCard(InputStream inputStream) throws IOException {
		Map<String, Object> result = new HashMap<String, Object>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new CardHandler(result));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Returns null, not false, when the stream is null, when parsing fails before isbind is read,
	 * or when isbind holds anything other than true or false. When the response carries a
	 * non-empty cardid or cardpwd, AppClient's user must already be set, because the handler
	 * writes to it.
	 */
	public static Boolean parseBind(InputStream inputStream) throws IOException {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new BindHandler(result));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return result.get("bind");
	}
	
	/**
	 * Yields trimmed result and downloadAddress strings keyed by those names; a missing element
	 * leaves its key absent.
	 */
	public static Map<String, String> parseNewVersion(InputStream inputStream) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		SAXParserFactory factory = newFactory();

		try {
			SAXParser parser = factory.newSAXParser();
			if (inputStream != null) {
				parser.parse(inputStream, new NewVersionHandler(result));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike the other list handlers, it appends a lecture only at its end tag, so a lecture cut
	 * off by a parse error never reaches the list. Field elements must sit inside a Lecture
	 * element, since characters writes to the current lecture.
	 */
	private static class LectureHandler extends DefaultHandler {
		private String elementName;
		/**
		 * Gathers the text of the current element across characters calls, because a SAX parser
		 * may deliver one text node in several chunks; startElement resets it.
		 */
		private StringBuilder text = new StringBuilder();
		private List<Lecture> mList;
		private Lecture lecture;

		public LectureHandler(List<Lecture> list) {
			mList = list;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Element names are matched case-insensitively throughout the handlers, so ID and id
			// set the same field.
			if ("Lecture".equalsIgnoreCase(qName)) {
				lecture = new Lecture();
			}
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("Lecture".equalsIgnoreCase(qName)) {
				mList.add(lecture);
			}
			// Clearing the name stops whitespace between elements from being written into the last
			// field; the buffer itself is reset only at the next start tag.
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Each call stores all the text gathered so far, so for chunked text the setter runs
			// several times and the final call leaves the complete value. Example: "Intro"
			// delivered as "In" then "tro" calls setName with "In" and then with "Intro".
			String value = text.append(ch, start, length).toString();
			if ("id".equalsIgnoreCase(elementName)) {
				lecture.setSid(value);
			} else if ("name".equalsIgnoreCase(elementName)) {
				lecture.setName(value);
			} else if ("teacher".equalsIgnoreCase(elementName)) {
				lecture.setTeacher(value);
			} else if ("date".equalsIgnoreCase(elementName)) {
				lecture.setDate(value);
			} else if ("time".equalsIgnoreCase(elementName)) {
				lecture.setTime(value);
			} else if ("address".equalsIgnoreCase(elementName)) {
				lecture.setAddress(value);
			} else if ("picture".equalsIgnoreCase(elementName)) {
				lecture.setPicture(value);
			} else if ("rate".equalsIgnoreCase(elementName)) {
				lecture.setRate(value);
			} else if ("status".equalsIgnoreCase(elementName)) {
				lecture.setStatus(value);
			} else if ("information".equalsIgnoreCase(elementName)) {
				lecture.setInformation(value);
			}
		}
	}

	private static class QuestionHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private List<Question> mList;
		private Question question;

		public QuestionHandler(List<Question> list) {
			mList = list;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The new question goes into the list immediately, so the fields read later fill an
			// object already in the list.
			if ("question".equalsIgnoreCase(qName)) {
				question = new Question();
				mList.add(question);
			}
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = text.append(ch, start, length).toString();
			
			// This check stands outside the else-if chain below; since the element names differ,
			// at most one branch runs per call.
			if ("questionId".equalsIgnoreCase(elementName)) {
				question.setQuestionId(value);
			}
			if ("userId".equalsIgnoreCase(elementName)) {
				question.setUserId(value);
			} else if ("title".equalsIgnoreCase(elementName)) {
				question.setTitle(value);
			} else if ("content".equalsIgnoreCase(elementName)) {
				question.setContent(value);
			} else if ("createdate".equalsIgnoreCase(elementName)) {
				// The createdate text is parsed with this pattern into epoch milliseconds in the
				// JVM's default time zone. If it does not match, the stack trace is printed and
				// the millisecond field keeps its earlier value. In both cases setDate below still
				// stores the raw text. With chunked text, an early partial chunk can fail here
				// before the complete text parses.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = sdf.parse(value);
					question.setCreatedate(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				question.setDate(value);
			} else if ("answer_count".equalsIgnoreCase(elementName)) {
				// Non-numeric text, such as an empty chunk, is ignored silently and leaves the
				// previous count in place; a partial chunk such as "1" before "12" is overwritten
				// by the later call.
				try {
					int answer_count = Integer.valueOf(value);
					question.setAnswer_count(answer_count);
				} catch (Exception e) {
				}
			}
		}
	}

	private static class AnswerHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private List<Answer> mList;
		private Answer answer;

		public AnswerHandler(List<Answer> list) {
			mList = list;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// An Answer element starts a new answer that is appended at once, so later fields fill
			// the object already in the list.
			if ("Answer".equalsIgnoreCase(qName)) {
				answer = new Answer();
				mList.add(answer);
			}
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = text.append(ch, start, length).toString();
			
			if ("answerId".equalsIgnoreCase(elementName)) {
				answer.setAnswerid(value);
			} else if ("questionId".equalsIgnoreCase(elementName)) {
				answer.setQuestionId(value);
			} else if ("answerContent".equalsIgnoreCase(elementName)) {
				answer.setAnswerContent(value);
			} else if ("createdate".equalsIgnoreCase(elementName)) {
				answer.setCreatedate(value);
			} else if ("createUserName".equalsIgnoreCase(elementName)) {
				answer.setCreateUserId(value);
			}
		}
	}

	private static class ExpertHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private List<Expert> mList;
		private Expert expert;

		public ExpertHandler(List<Expert> list) {
			mList = list;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each Teacher element begins a new expert in the list.
			if ("Teacher".equalsIgnoreCase(qName)) {
				expert = new Expert();
				mList.add(expert);
			}
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = text.append(ch, start, length).toString();

			if ("id".equalsIgnoreCase(elementName)) {
				expert.setId(value);
			} else if ("name".equalsIgnoreCase(elementName)) {
				expert.setName(value);
			} else if ("good".equalsIgnoreCase(elementName)) {
				expert.setGood(value);
			} else if ("position".equalsIgnoreCase(elementName)) {
				expert.setPosition(value);
			} else if ("goodplace".equalsIgnoreCase(elementName)) {
				expert.setGoodplace(value);
			} else if ("information".equalsIgnoreCase(elementName)) {
				expert.setInformation(value);
			} else if ("picture".equalsIgnoreCase(elementName)) {
				expert.setImageUrl(value);
			} else if ("rate".equalsIgnoreCase(elementName)) {
				expert.setRate(value);
			}
		}
	}

	private static class UserHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private Map<String, Object> result;
		private User user;

		public UserHandler(Map<String, Object> result) {
			this.result = result;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A user element reuses the user already held by AppClient when there is one. Parsed
			// fields then overwrite that shared object in place, and fields absent from the
			// response keep their old values. A new user is created only when none is held, and
			// the same object goes into the map under "user".
			if ("user".equalsIgnoreCase(qName)) {
				if (AppClient.getInstance().getUser() == null) {
					user = new User();
				} else {
					user = AppClient.getInstance().getUser();
				}
				
				result.put("user", user);
			}
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = text.append(ch, start, length).toString();
			// The result text sits beside the user fields and goes into the map under "result".
			if ("result".equalsIgnoreCase(elementName)) {
				result.put("result", value);
			} else if ("userId".equalsIgnoreCase(elementName)) {
				user.setId(value);
			} else if ("username".equalsIgnoreCase(elementName)) {
				user.setUsername(value);
			} else if ("password".equalsIgnoreCase(elementName)) {
				user.setPassword(value);
			} else if ("email".equalsIgnoreCase(elementName)) {
				user.setEmail(value);
			} else if ("telephone".equalsIgnoreCase(elementName)) {
				user.setTelephone(value);
			} else if ("imageUrl".equalsIgnoreCase(elementName)) {
				// Blank imageUrl text is skipped, so an existing head photo URL on a reused user
				// is not cleared.
				if (value != null && !value.trim().equals("")) {
					user.setHeadphotoUrl(value);
				}
			} else if ("area".equalsIgnoreCase(elementName)) {
				user.setArea(value);
			} else if ("type".equalsIgnoreCase(elementName)) {
				user.setType(value);
			}
		}
	}
	
	private static class CardHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private Map<String, Object> result;

		public CardHandler(Map<String, Object> result) {
			this.result = result;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Only the two listed element names are kept; the text of any other element is
			// discarded.
			String value = text.append(ch, start, length).toString();
			if ("Kldm".equalsIgnoreCase(elementName)) {
				result.put("Kldm", value);
			} else if ("Ssdm".equalsIgnoreCase(elementName)) {
				result.put("Ssdm", value);
			}
		}
	}
	
	private static class BindHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private Map<String, Boolean> result;

		public BindHandler(Map<String, Boolean> result) {
			this.result = result;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The text is trimmed and the literal "null" is treated as empty, so the empty checks
			// below skip card fields that the response reports as null.
			String value = text.append(ch, start, length).toString();
			value = value.trim();
			if ("null".equals(value)) {
				value = "";
			}
			
			// isbind sets the "bind" key only for true or false in any letter case; other text
			// leaves the key unset.
			if ("isbind".equalsIgnoreCase(elementName)) {
				if (value.equalsIgnoreCase("true")) {
					result.put("bind", true);
				} else if (value.equalsIgnoreCase("false")) {
					result.put("bind", false);
				}
			} else if ("cardid".equalsIgnoreCase(elementName)) {
				if (!value.equals("")) {
					// The card id goes straight onto AppClient's current user, and that same
					// object is then passed back to setUser. getUser is dereferenced without a
					// check, so a user must already be held.
					AppClient.getInstance().getUser().setCard_id(value.trim());
					AppClient.getInstance().setUser(AppClient.getInstance().getUser());
				}
			} else if ("cardpwd".equalsIgnoreCase(elementName)) {
				if (!value.equals("")) {
					// Same handling as cardid: a non-empty password is written to the current
					// user, which is then handed back to setUser.
					AppClient.getInstance().getUser().setCard_password(value.trim());
					AppClient.getInstance().setUser(AppClient.getInstance().getUser());
				}
			}
		}	
	}
	
	/**
	 * Keeps only the result and downloadAddress texts in the map.
	 */
	private static class NewVersionHandler extends DefaultHandler {
		private String elementName;
		private StringBuilder text = new StringBuilder();
		private Map<String, String> result;

		public NewVersionHandler(Map<String, String> result) {
			this.result = result;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementName = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementName = null;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String value = text.append(ch, start, length).toString();
			// Values are trimmed, so surrounding whitespace in result or downloadAddress never
			// reaches the map.
			value = value.trim();
			
			if ("result".equalsIgnoreCase(elementName)) {
				result.put("result", value);
			} else if ("downloadAddress".equalsIgnoreCase(elementName)) {
				result.put("downloadAddress", value);
			}
		}
	}

}
