/*
 * Holds one question's fields and is Serializable under a fixed version id, so saved lists stay
 * readable. It keeps createdate as a number and date as a separate string; setting one never
 * changes the other, so a caller filling both must keep them consistent.
 */
package com.solrivan.model;

import java.io.Serializable;

public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	private String questionId;
	private String userId;
	private String title;
	private String content;
	private long createdate;
	private String date;
	private int answer_count;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedate(long createdate) {
		this.createdate = createdate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getAnswer_count() {
		return answer_count;
	}

	public void setAnswer_count(int answer_count) {
		this.answer_count = answer_count;
	}
}
