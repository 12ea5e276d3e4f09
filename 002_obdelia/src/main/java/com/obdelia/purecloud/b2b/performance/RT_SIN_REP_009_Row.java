package com.obdelia.purecloud.b2b.performance;

/**
 * Live state of one user: routing status and presence label, seconds in the current state
 * (0 when Offline) and skill names joined with " ; ".
 */
public class RT_SIN_REP_009_Row {

	private String id;
	private String agentName;
	private String status;
	private String substatus;
	private int statustime = 0;
	private String skill;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubstatus() {
		return substatus;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

	public int getStatustime() {
		return statustime;
	}

	public void setStatustime(int statustime) {
		this.statustime = statustime;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}
}
