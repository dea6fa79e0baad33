/*
 * Has the same shape as School: id, name and url, with toString returning the name that
 * CornerAdapter shows as row text.
 */
package com.solrivan.model;

public class Specialty {
	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return name;
	}
}
