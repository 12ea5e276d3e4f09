/*
 * Unit checks of the static helpers in the client package that need no fixture server:
 * zero-guarded division, duration text, Joda interval boundaries and the queue-to-area tables.
 */
package com.obdelia.purecloud.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void divideGivesZeroForZeroDivisorAndKeepsTheFractionInFloat() {
		// A zero divisor gives 0 for each numeric overload instead of throwing.
		assertEquals(0, Utils.divide(7, 0));
		assertEquals(0f, Utils.divide(7f, 0));
		assertEquals(0, Utils.divide(7L, 0));
		// Integer overloads truncate: 7/2 is 3 and 45999/1000 is 45, while the float overload
		// keeps 3.5.
		assertEquals(3, Utils.divide(7, 2));
		assertEquals(3.5f, Utils.divide(7f, 2));
		assertEquals(45, Utils.divide(45999L, 1000));
	}

	@Test
	void tFormatReadsSecondsAsIntAndMillisecondsAsLongWithoutWrappingHours() {
		assertEquals("00:00:00", Utils.tFormat(0));
		// 3665 seconds is 1 h 1 min 5 s; the long overload reads 3665000 as milliseconds and
		// prints the same text.
		assertEquals("01:01:05", Utils.tFormat(3665));
		assertEquals("01:01:05", Utils.tFormat(3665000L));
		// 90000 seconds is 25 hours, printed as 25 rather than wrapping to 01.
		assertEquals("25:00:00", Utils.tFormat(90000));
	}

	@Test
	void boundariesFallOnHalfHoursAndMonthEdgesInTheArgumentsZone() {
		DateTime dt = new DateTime(2024, 2, 10, 9, 47, 12, 345, DateTimeZone.UTC);
		// 9:47 floors to 9:30 and 9:29 to 9:00; each boundary keeps the UTC zone of its argument.
		assertEquals(new DateTime(2024, 2, 10, 9, 30, DateTimeZone.UTC), IntervalBoundariesStatica.getStartOfHalfH(dt));
		assertEquals(new DateTime(2024, 2, 10, 9, 0, DateTimeZone.UTC), IntervalBoundariesStatica.getStartOfHalfH(dt.withMinuteOfHour(29)));
		assertEquals(new DateTime(2024, 2, 1, 0, 0, DateTimeZone.UTC), IntervalBoundariesStatica.getStartOfMonth(dt));
		// The month ends on the 29th because the year is a leap year, at its last millisecond.
		assertEquals(new DateTime(2024, 2, 29, 23, 59, 59, 999, DateTimeZone.UTC), IntervalBoundariesStatica.getEndOfMonth(dt));
		assertEquals(new DateTime(2024, 2, 10, 23, 59, 59, 999, DateTimeZone.UTC), IntervalBoundariesStatica.getEndOfDay(dt));
		int diff = Utils.getTimeZoneDiff();
		// Only the offsets 1 and 2 are accepted.
		assertTrue(diff == 1 || diff == 2);
	}

	@Test
	void queuesAreGroupedUnderTheirAreasId() {
		assertTrue(QueuesAndAreas.QUEUES_PER_AREA.get("1").contains("152224cf-00b5-4ed0-bca2-ed5a80d1722c"));
		// The number of queues mapped to AREA1 must equal the size of the area-"1" list, so a
		// queue added to one table must be added to the other.
		assertEquals(QueuesAndAreas.AREAS.values().stream().filter(a -> a == QueuesAndAreas.AREA1).count(),
				QueuesAndAreas.QUEUES_PER_AREA.get("1").size());
	}
}
