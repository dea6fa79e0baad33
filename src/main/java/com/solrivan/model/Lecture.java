/*
 * Holds a lecture's listing fields plus three local download fields (path, percent and download),
 * which DataHelper sets and stores. It is Serializable for DataClient lists and maps column by
 * column to DataHelper's lecture table.
 */
package com.solrivan.model;

import java.io.Serializable;

public class Lecture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sid;
	private String name;
	private String teacher;
	private String date;
	private String time;
	private String address;
	private String picture;
	/**
	 * The lecture table has no column for this, so a Lecture read back from DataHelper has it
	 * null.
	 */
	private String rate;
	private String status;
	private String information;
	/**
	 * DataHelper.addLecture sets this to the sid followed by ".mp3".
	 */
	private String path;
	/**
	 * addLecture resets this to 0; updateProgress writes it to the table together with download.
	 */
	private int percent;
	/**
	 * Stored as 1 or 0; any other stored number reads back as false.
	 */
	private boolean download;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
