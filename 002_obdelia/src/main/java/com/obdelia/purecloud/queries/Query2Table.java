/*
 * Row list for Query2 that also carries a set, areaUsers, which starts empty.
 */
package com.obdelia.purecloud.queries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Query2Table extends ArrayList<Query2Row> {
	private Set areaUsers = new HashSet();
	
	/**
	 * Returns the live set, so callers change the table's own set rather than a copy.
	 */
	public Set getAreaUsers() {
		return areaUsers;
	}
}
