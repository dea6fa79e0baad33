/*
 * Holds one record's descriptive strings plus its DetailItem rows. The list starts empty and has
 * no setter, so rows are added through getList(), which returns the live list itself.
 */
package com.solrivan.model;

import java.util.ArrayList;
import java.util.List;

public class Detail {
	private String name;
	private String specialty;
	private String address;
	private String type;
	private String layer;
	private List<DetailItem> list = new ArrayList<DetailItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	public List<DetailItem> getList() {
		return list;
	}
}
