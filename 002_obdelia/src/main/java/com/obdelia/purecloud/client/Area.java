package com.obdelia.purecloud.client;

import java.util.List;

/**
 * An area: its id, its name and the ids of its routing skills.
 */
public class Area {

	private final String areaId;
	private final String areaName;
	private final List<String> skills;

	public Area(String areaId, String areaName, List<String> skills) {
		this.areaId = areaId;
		this.areaName = areaName;
		this.skills = skills;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public List<String> getSkills() {
		return skills;
	}
}
