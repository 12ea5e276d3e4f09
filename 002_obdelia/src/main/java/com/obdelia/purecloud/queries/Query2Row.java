/*
 * Holds the name, id and six user counters, starting at zero, for one area or queue. The add
 * methods accumulate into the counters so rows can be summed, and addQ2R folds one row into
 * another. toString reports the name with the logged, idle, inbound and waiting counters.
 */
package com.obdelia.purecloud.queries;

public class Query2Row {
	private String name = null;
	private String id = null;
	private long loggedUsers = 0;
	private long idleUsers = 0;
	private long inboundUsers = 0;
	private long inboundUsersOver = 0;
	private long waitingUsers = 0;
	private long waitingUsersOver = 0;
	
	/**
	 * Merges q1r into q2r and returns q2r: the id and name are overwritten by q1r's and each
	 * counter is added, the same merge as the lambda in Query2.groupByArea. Example: q2r with 2
	 * waiting plus q1r with 3 waiting leaves q2r at 5 waiting.
	 */
	public static Query2Row addQ2R(Query2Row q2r, Query2Row q1r) {
		q2r.setId(q1r.getId());
		q2r.setName(q1r.getName());
		q2r.addIdleUsers(q1r.getIdleUsers());
		q2r.addInboundUsers(q1r.getInboundUsers());
		q2r.addInboundUsersOver(q1r.getInboundUsersOver());
		q2r.addLoggedUsers(q1r.getLoggedUsers());
		q2r.addWaitingUsers(q1r.getWaitingUsers());
		q2r.addWaitingUsersOver(q1r.getWaitingUsersOver());
		return q2r;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getLoggedUsers() {
		return loggedUsers;
	}

	public void setLoggedUsers(long loggedUsers) {
		this.loggedUsers = loggedUsers;
	}

	public long getIdleUsers() {
		return idleUsers;
	}

	public void setIdleUsers(long idleUsers) {
		this.idleUsers = idleUsers;
	}

	public long getInboundUsers() {
		return inboundUsers;
	}

	public void setInboundUsers(long inboundUsers) {
		this.inboundUsers = inboundUsers;
	}

	public long getWaitingUsers() {
		return waitingUsers;
	}

	public void setWaitingUsers(long waitingUsers) {
		this.waitingUsers = waitingUsers;
	}
	
	/**
	 * The add methods sum with plain long arithmetic and apply no bounds or sign checks.
	 */
	public void addLoggedUsers(long l) {
		this.loggedUsers += l;
	}
	
	public void addIdleUsers(long l) {
		this.idleUsers += l;
	}
	
	public void addInboundUsers(long l) {
		this.inboundUsers += l;
	}
	
	public void addInboundUsersOver(long l) {
		this.inboundUsersOver += l;
	}
	
	public void addWaitingUsers(long l) {
		this.waitingUsers += l;
	}
	
	public void addWaitingUsersOver(long l) {
		this.waitingUsersOver += l;
	}

	public long getInboundUsersOver() {
		return inboundUsersOver;
	}

	public void setInboundUsersOver(long inboundUsersOver) {
		this.inboundUsersOver = inboundUsersOver;
	}

	public long getWaitingUsersOver() {
		return waitingUsersOver;
	}

	public void setWaitingUsersOver(long waitingUsersOver) {
		this.waitingUsersOver = waitingUsersOver;
	}
	
	/**
	 * The two over counters are not printed, and the labels are in Italian.
	 */
	@Override
	public String toString() {
		return this.name + ", Attivi=" + this.loggedUsers + ", Disponibili=" + this.idleUsers + 
				", Gestione Chiamata=" + this.inboundUsers + ", Chiamate In Attesa=" + this.waitingUsers;
	}
}
