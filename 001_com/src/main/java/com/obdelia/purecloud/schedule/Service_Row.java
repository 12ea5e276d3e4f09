/*
 * Ties a scheduling flow's id and name to two maps, one for queues and one for skills, whose
 * entries run from "Variable@id" to "Variable@name", for example Flow.CodePrestiti@aq-1 to
 * Flow.CodePrestiti@4P - Carte.
 */
package com.obdelia.purecloud.schedule;

import java.util.Map;

/**
 * A scheduling flow with the queues and skills it passes on ("Var@value" to "Var@text").
 */
public class Service_Row {

	private String serviceId;
	private String serviceName;
	/**
	 * Both maps stay null until set, and each setter keeps the map it is given.
	 */
	private Map<String, String> queueMap;
	private Map<String, String> skillMap;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Map<String, String> getQueueMap() {
		return queueMap;
	}

	public void setQueueMap(Map<String, String> queueMap) {
		this.queueMap = queueMap;
	}

	public Map<String, String> getSkillMap() {
		return skillMap;
	}

	public void setSkillMap(Map<String, String> skillMap) {
		this.skillMap = skillMap;
	}
}
