/*
 * Loads paged lists of lectures, questions, answers and experts from the server with Commons
 * HttpClient, and hands each response stream to the matching XmlUtil parser. Lectures, answers and
 * experts are fetched with GET and a query string. Questions are posted as UTF-8 form fields
 * through UTF8PostMethod. The getNextpage helpers fix the page size to PAGESIZE. Every request
 * builds its own HttpClient with 20000 ms connect and read timeouts.
 */
package com.solrivan.utils;

import com.solrivan.model.Answer;
import com.solrivan.model.Expert;
import com.solrivan.model.Lecture;
import com.solrivan.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class XmlLoader {
	/**
	 * Read from the system property once, at class initialization. Each action path is appended
	 * directly, so the base must end with a slash.
	 */
	public final static String BASE_URL = System.getProperty("sxt.server", "http://203.0.113.10:8080/SXT/sxt/");
	public final static String LECTURE_URL = "listLecture.action";
	public final static String MY_QUESTION_URL = "listQuestionByUserId.action";
	public final static String ANSWER_URL = "listAnswerByUserId.action";
	public final static String EXPERT_URL = "listTeacher.action";

	/**
	 * Page size used by every getNextpage helper.
	 */
	public final static int PAGESIZE = 10;

	public static List<Lecture> getLectures(int pageNo, int pageSize)
			throws HttpException, IOException {
		// The page number and size are concatenated into the query string.
		InputStream is = getInputStream(BASE_URL + LECTURE_URL
				+ "?_pageNo=" + pageNo + "&_pageSize=" + pageSize);
		return XmlUtil.parseLectures(is);
	}

	public static List<Question> getMyQuestions(String userId, String left, String select, int pageNo,int pageSize)
			throws HttpException, IOException {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("_userId", userId);
		paramsMap.put("_pageNo", String.valueOf(pageNo));
		paramsMap.put("_pageSize", String.valueOf(pageSize));
		paramsMap.put("_left", left);
		paramsMap.put("_select", select);
		// Sent as a POST, so userId, left and select travel as form fields encoded by
		// UTF8PostMethod rather than in the URL. The order of the HashMap entries does not matter.
		InputStream is = getInputStream(BASE_URL + MY_QUESTION_URL, paramsMap);
		return XmlUtil.parseQuestions(is);
	}

	public static List<Answer> getAnswers(String questionId, int pageNo,
			int pageSize) throws HttpException, IOException {
		InputStream is = getInputStream(BASE_URL + ANSWER_URL
				+ "?_questionId=" + questionId + "&_pageNo=" + pageNo + "&_pageSize=" + pageSize);
		return XmlUtil.parseAnswers(is);
	}

	public static List<Expert> getExperts(int pageNo, int pageSize)
			throws HttpException, IOException {
		InputStream is = getInputStream(BASE_URL + EXPERT_URL
				+ "?_pageNo=" + pageNo + "&_pageSize=" + pageSize);
		return XmlUtil.parseExperts(is);
	}

	/**
	 * Each call creates a new client. The server's body stream is returned whatever the status
	 * code, and the parser reads it directly.
	 */
	public static InputStream getInputStream(String url) throws HttpException,
			IOException {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
		client.getHttpConnectionManager().getParams().setSoTimeout(20000);
		GetMethod method = new GetMethod(url);
		client.executeMethod(method);
		return method.getResponseBodyAsStream();
	}

	@SuppressWarnings("deprecation")
	public static InputStream getInputStream(String url, Map<String, String> paramsMap)
			throws HttpException, IOException {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
		client.getHttpConnectionManager().getParams().setSoTimeout(20000);
		PostMethod method = new UTF8PostMethod(url);
		// Each map entry becomes one form parameter on the POST body.
		for (Entry<String, String> entry : paramsMap.entrySet()) {
			method.setParameter(entry.getKey(), entry.getValue());
		}
		client.executeMethod(method);
		return method.getResponseBodyAsStream();
	}

	/**
	 * 获取下一页Lecture数据
	 */
	public static List<Lecture> getNextpageLectures(int currentPage)
			throws HttpException, IOException {
		// currentPage is passed unchanged as _pageNo, so callers give the page number they want
		// fetched.
		return getLectures(currentPage, PAGESIZE);
	}

	/**
	 * 获取下一页Questions数据
	 */
	public static List<Question> getNextpageQuestions(String userId,
			String left,String select,int currentPage) throws HttpException, IOException {
		// Passes currentPage unchanged as the page number, with PAGESIZE as the size.
		return getMyQuestions(userId, left,select, currentPage, PAGESIZE);
	}

	/**
	 * 获取下一页Answers数据
	 */
	public static List<Answer> getNextpageAnswers(String questionId,
			int currentPage) throws HttpException, IOException {
		// Passes currentPage unchanged as the page number, with PAGESIZE as the size.
		return getAnswers(questionId, currentPage, PAGESIZE);
	}

	/**
	 * 获取下一页Experts数据
	 */
	public static List<Expert> getNextpageExperts(int currentPage)
			throws HttpException, IOException {
		// Passes currentPage unchanged as the page number, with PAGESIZE as the size.
		return getExperts(currentPage, PAGESIZE);
	}

	/**
	 * 设置UTF-8的编码格式
	 */
	private static class UTF8PostMethod extends PostMethod{  
        public UTF8PostMethod(String url){  
            super(url);  
        }  
        /**
         * The charset returned here is used to encode the form body, so Chinese text in the
         * parameters is sent as UTF-8.
         */
        @Override
        public String getRequestCharSet() {  
            return "UTF-8";  
         }  
    }
}
