package com.obdelia.purecloud.client;

/**
 * Routing statuses, named as the API's routing status values.
 */
public enum RoutingStatus {

	OFF_QUEUE ("OFF_QUEUE");

	private String name;
	RoutingStatus (String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
}
