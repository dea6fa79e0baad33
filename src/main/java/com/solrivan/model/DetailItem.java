/*
 * Holds one row of score figures and a count, all kept as strings, so any arithmetic or comparison
 * must first parse them and deal with null or non-numeric text. Accessor names keep the fields'
 * lowercase second letter, as in getpScore and getsScore.
 */
package com.solrivan.model;

public class DetailItem {
	private String year;
	private String pScore;
	private String maxScore;
	private String sScore;
	private String minScore;
	private String count;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getpScore() {
		return pScore;
	}

	public void setpScore(String pScore) {
		this.pScore = pScore;
	}

	public String getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}

	public String getsScore() {
		return sScore;
	}

	public void setsScore(String sScore) {
		this.sScore = sScore;
	}

	public String getMinScore() {
		return minScore;
	}

	public void setMinScore(String minScore) {
		this.minScore = minScore;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
