package com.obdelia.purecloud.client;

/**
 * The period of a chart: today, this week, this month.
 */
public enum IntervalsBCCSI {
	DAY, WEEK, MONTH
}
