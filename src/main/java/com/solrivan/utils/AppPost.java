/*
 * Sends form data to the app server. The plain post hands the map to XmlLoader and returns its
 * response stream. The multipart post builds its own commons-httpclient request with one text part
 * per map entry plus a file part. request posts URL-encoded parameters and gives back only the
 * HTTP status; feedBack, saveQuestion and saveAnswer are request with fixed action names appended
 * to XmlLoader.BASE_URL. Every request here uses a fresh client with 20 second connect and read
 * timeouts.
 */
package com.solrivan.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * Form posts to the app server; the plain posts go through XmlLoader.
 */
public class AppPost {

	public static InputStream post(String url, Map<String, String> map) throws HttpException, IOException {
		return XmlLoader.getInputStream(url, map);
	}

	/**
	 * Behaves the same as the two-argument post; both names end in XmlLoader.getInputStream.
	 */
	public static InputStream requestData(String url, Map<String, String> map) throws HttpException, IOException {
		return post(url, map);
	}

	/**
	 * The connection is not released here, because the returned stream reads the response body
	 * through it, so the caller must read and close that stream.
	 */
	public static InputStream post(String url, Map<String, String> map, String fileField, byte[] data)
			throws HttpException, IOException {
		PostMethod method = new PostMethod(url);
		List<Part> parts = new ArrayList<Part>();
		for (Entry<String, String> entry : map.entrySet()) {
			// Each map entry becomes its own UTF-8 text part, sent in the map's iteration order.
			parts.add(new StringPart(entry.getKey(), entry.getValue(), "UTF-8"));
		}
		// fileField serves as both the form field name and the file name, and the bytes go out as
		// given.
		parts.add(new FilePart(fileField, new ByteArrayPartSource(fileField, data)));
		method.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), method.getParams()));
		newClient().executeMethod(method);
		return method.getResponseBodyAsStream();
	}

	public static int request(String url, Map<String, String> map) throws HttpException, IOException {
		PostMethod method = new PostMethod(url);
		// Encodes the form body as UTF-8, so non-ASCII values such as Chinese text reach the
		// server intact.
		method.getParams().setContentCharset("UTF-8");
		for (Entry<String, String> entry : map.entrySet()) {
			method.setParameter(entry.getKey(), entry.getValue());
		}
		// Only the status code is returned, so the finally block can release the connection at
		// once, whether executeMethod returns or throws.
		try {
			return newClient().executeMethod(method);
		} finally {
			method.releaseConnection();
		}
	}

	public static int feedBack(Map<String, String> map) throws HttpException, IOException {
		return request(XmlLoader.BASE_URL + "saveFeedback.action", map);
	}

	public static int saveQuestion(Map<String, String> map) throws HttpException, IOException {
		return request(XmlLoader.BASE_URL + "saveQuestion.action", map);
	}

	public static int saveAnswer(Map<String, String> map) throws HttpException, IOException {
		return request(XmlLoader.BASE_URL + "saveAnswer.action", map);
	}

	private static HttpClient newClient() {
		HttpClient client = new HttpClient();
		// Allows 20000 ms to connect and 20000 ms of silence while reading. A stalled server makes
		// executeMethod throw instead of blocking the caller's thread.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
		client.getHttpConnectionManager().getParams().setSoTimeout(20000);
		return client;
	}
}
