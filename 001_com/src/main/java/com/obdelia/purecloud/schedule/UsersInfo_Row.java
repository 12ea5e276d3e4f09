/*
 * One user with the groups it belongs to, by name, and its routing skills, by id. AdminTest prints
 * these as "name [groups] [skills]".
 */
package com.obdelia.purecloud.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * A user with the names of its groups and the ids of its skills.
 */
public class UsersInfo_Row {

	private String id;
	private String name;
	/**
	 * Both lists start empty, not null, so callers can append to them without a setter. The
	 * setters replace the list object.
	 */
	private List<String> gruppi = new ArrayList<>();
	private List<String> skills = new ArrayList<>();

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

	public List<String> getGruppi() {
		return gruppi;
	}

	public void setGruppi(List<String> gruppi) {
		this.gruppi = gruppi;
	}

	public List<String> getSkills() {
		return skills;
	}

	public void setSkills(List<String> skills) {
		this.skills = skills;
	}
}
