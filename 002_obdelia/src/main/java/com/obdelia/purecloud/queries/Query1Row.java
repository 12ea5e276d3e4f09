/*
 * A mutable bean for one agent's current state: identity, status, presence, queue and area names,
 * plus two timestamps. Every field starts null and stays null until its setter is called. No
 * setter checks or converts its argument, so whatever the caller passes is what the getter later
 * returns.
 */
package com.obdelia.purecloud.queries;

import java.util.Date;

/**
 * Agent state now: status, time in it as HH:mm:ss (null at log-off), presence, queue and area.
 */
public class Query1Row {

	private String id;
	private String agentName;
	private String status;
	/**
	 * Held as text rather than as a number, so it is shown exactly as given; summing or sorting
	 * durations needs the text parsed back first.
	 */
	private String duration;
	private String systemPresence;
	private String queueName;
	private String areaName;
	/**
	 * The getter returns the stored Date object itself, so a caller that changes it changes this
	 * row too; modifiedDate behaves the same way.
	 */
	private Date startTime;
	private Date modifiedDate;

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

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSystemPresence() {
		return systemPresence;
	}

	public void setSystemPresence(String systemPresence) {
		this.systemPresence = systemPresence;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
