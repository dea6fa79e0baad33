/*
 * Holds one answer's fields, all strings including the creation date; it is not Serializable, so a
 * DataClient.writeList of answers fails and is only logged.
 */
package com.solrivan.model;

public class Answer {
	private String answerid;
	private String questionId;
	private String answerContent;
	private String createdate;
	private String createUserId;

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
}
