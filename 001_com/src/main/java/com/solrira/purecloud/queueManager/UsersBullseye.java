/*
 * An immutable pairing of a queue member with its ring number. AdminTest expects one row per queue
 * and member, listed by queue and then by user id.
 */
package com.solrira.purecloud.queueManager;

/**
 * A queue member and its bullseye ring (0 when it has none).
 */
public class UsersBullseye {

	private String queueId;
	private String userId;
	private String name;
	private int ringNumber;

	public UsersBullseye(String queueId, String userId, String name, int ringNumber) {
		this.queueId = queueId;
		this.userId = userId;
		this.name = name;
		this.ringNumber = ringNumber;
	}

	public String getQueueId() {
		return queueId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public int getRingNumber() {
		return ringNumber;
	}
}
