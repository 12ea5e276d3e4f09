package com.obdelia.purecloud.client;

import org.joda.time.DateTime;

/**
 * Bounds of the day, the month and the half hour of a moment, in the moment's own zone.
 */
public class IntervalBoundariesStatica {

	public static DateTime getStartOfDay(DateTime dt) {
		return dt.withTimeAtStartOfDay();
	}

	public static DateTime getEndOfDay(DateTime dt) {
		return dt.millisOfDay().withMaximumValue();
	}

	public static DateTime getStartOfMonth(DateTime dt) {
		return dt.dayOfMonth().withMinimumValue().withTimeAtStartOfDay();
	}

	public static DateTime getEndOfMonth(DateTime dt) {
		return dt.dayOfMonth().withMaximumValue().millisOfDay().withMaximumValue();
	}

	/**
	 * Start of the month of dt when step is P1M, else of its day.
	 */
	public static DateTime getStartOfDayOrMonth(GranularitySteps step, DateTime dt) {
		return step.equals(GranularitySteps.P1M) ? getStartOfMonth(dt) : getStartOfDay(dt);
	}

	/**
	 * End of the month of dt when step is P1M, else of its day.
	 */
	public static DateTime getEndOfDayOrMonth(GranularitySteps step, DateTime dt) {
		return step.equals(GranularitySteps.P1M) ? getEndOfMonth(dt) : getEndOfDay(dt);
	}

	public static DateTime getStartOfHalfH(DateTime dt) {
		return dt.withMinuteOfHour(dt.getMinuteOfHour() < 30 ? 0 : 30).withSecondOfMinute(0).withMillisOfSecond(0);
	}
}
