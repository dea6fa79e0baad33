/*
 * Holds one SchoolPass row: a name, a specialty and two counts. The counts are strings, so numeric
 * use needs parsing.
 */
package com.solrivan.model;

public class SchoolPassItem {
	private String name;
	private String specialty;
	private String count1;
	private String count2;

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

	public String getCount1() {
		return count1;
	}

	public void setCount1(String count1) {
		this.count1 = count1;
	}

	public String getCount2() {
		return count2;
	}

	public void setCount2(String count2) {
		this.count2 = count2;
	}
}
