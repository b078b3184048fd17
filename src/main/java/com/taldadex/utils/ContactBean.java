/*
 * Holds a contact's id, name and number, and orders contacts by name, ignoring case.
 */
package com.taldadex.utils;

public class ContactBean implements Comparable<ContactBean> {
	private long id;
	private String name;
	private String number;

	public ContactBean() {
	}

	public ContactBean(long id, String name, String number) {
		this.id = id;
		this.name = name;
		this.number = number;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public int compareTo(ContactBean another) {
		// A null name on either side throws NullPointerException, and the no-argument constructor
		// leaves name null, so set it before sorting.
		return name.compareToIgnoreCase(another.name);
	}
}
