/*
 * Holds a type label with its SchoolPassItem rows; the list starts empty and is filled through
 * getList().
 */
package com.solrivan.model;

import java.util.ArrayList;
import java.util.List;

public class SchoolPass {
	private String type;
	private List<SchoolPassItem> list = new ArrayList<SchoolPassItem>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<SchoolPassItem> getList() {
		return list;
	}
}
