/*
 * A mutable id and name pair for one group, filled through setters; both start null.
 */
package com.obdelia.purecloud.groups;

/**
 * A scheduling group of the division.
 */
public class Groups_Row {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
