package com.obdelia.purecloud.client;

/**
 * System presences, named as the API's presence definitions name them.
 */
public enum Presence {

	OFFLINE ("Offline");

	private String name;
	Presence (String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
}
