/*
 * An immutable row of the target-queue data table: the queue's name and division, the queuesId,
 * two target queue ids, and a routing timeout and percentage. TablesTest expects update to write
 * these back as id_name, id_division, division_name, id_queues, target1_queueid, target2_queueid,
 * timeout_routing and percentage_routing.
 */
package com.obdelia.purecloud.target;

/**
 * A row of the target-queue data table.
 */
public class TargetQueues_Row {

	/**
	 * The id is the row key. An update puts it in the path, URL-encoded so that "T 2" becomes
	 * T%202, and repeats it in the body as "key".
	 */
	private String id;
	private String name;
	private String divisionId;
	private String divisionName;
	private String queuesId;
	private String target1;
	private String target2;
	private int timeoutRouting;
	private int percentageRouting;

	public TargetQueues_Row(String id, String name, String divisionId, String divisionName, String queuesId, String target1, String target2, int timeoutRouting, int percentageRouting) {
		this.id = id;
		this.name = name;
		this.divisionId = divisionId;
		this.divisionName = divisionName;
		this.queuesId = queuesId;
		this.target1 = target1;
		this.target2 = target2;
		this.timeoutRouting = timeoutRouting;
		this.percentageRouting = percentageRouting;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public String getDivisionName() {
		return divisionName;
	}

	public String getQueuesId() {
		return queuesId;
	}

	public String getTarget1() {
		return target1;
	}

	public String getTarget2() {
		return target2;
	}

	public int getTimeoutRouting() {
		return timeoutRouting;
	}

	public int getPercentageRouting() {
		return percentageRouting;
	}
}
