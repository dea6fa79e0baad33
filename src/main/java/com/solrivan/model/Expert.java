/*
 * Holds an expert's profile strings and is Serializable, so lists of experts can be saved with
 * DataClient.writeList. The fixed serialVersionUID keeps earlier saved files readable after fields
 * are added; such a new field reads back as null from an old file.
 */
package com.solrivan.model;

import java.io.Serializable;

public class Expert implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String good;
	private String position;
	private String goodplace;
	private String information;
	/**
	 * Can go straight to DataClient.displayImage, which skips null or empty values.
	 */
	private String imageUrl;
	private String rate;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getGoodplace() {
		return goodplace;
	}

	public void setGoodplace(String goodplace) {
		this.goodplace = goodplace;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
