package com.obdelia.purecloud.bt.performance;

/**
 * A user of the tenant: id, name, email, skill names joined with " ; " and area.
 * The area stays empty for users outside the tenant's groups, and such users are not kept.
 */
public class BT_UsersInfo_Row {

	private String id;
	private String agentName;
	private String email;
	private String skills;
	private String area = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSkills() {
		return skills;
	}

	public void setSkills(String skills) {
		this.skills = skills;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
