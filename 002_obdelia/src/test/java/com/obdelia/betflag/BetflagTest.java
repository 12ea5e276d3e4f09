/*
 * Checks four reports against the data folder that StandInTest.start copies and serves: hourly
 * queue traffic, daily calls by caller type, live agent counters and today's queue totals. Each
 * test builds its report with the shared token and compares fields with fixed numbers taken from
 * that folder. A change to the folder's files therefore means changing these numbers too.
 */
package com.obdelia.betflag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.betflag.analisi.HT_BETFLAG_001;
import com.obdelia.betflag.analisi.HT_BETFLAG_001_Row;
import com.obdelia.betflag.analisi.HT_BETFLAG_003_Row;
import com.obdelia.betflag.analisi.HT_BETFLAG_003_old;
import com.obdelia.betflag.performance.RT_BETFLAG_001;
import com.obdelia.betflag.performance.RT_BETFLAG_001_Row;
import com.obdelia.betflag.performance.RT_BETFLAG_001_old;
import com.obdelia.betflag.performance.RT_BETFLAG_002_Row;
import com.obdelia.betflag.performance.RT_BETFLAG_002;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.Utils;

class BetflagTest extends StandInTest {

	@BeforeAll
	static void startStandIn() throws Exception {
		start("data");
	}

	/**
	 * A UTC moment on the fixture day; the reports are asked for the day or hour buckets around
	 * it.
	 */
	private static final DateTime DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC);

	/** The local time of a UTC hour of the fixture day, as the reports shift it. */
	private static Timestamp local(int utcHour) {
		// The hour is built in the JVM's default zone, not in UTC, and then the current Rome
		// offset from Utils.getTimeZoneDiff is added, as the reports do. With an offset of 1,
		// local(8) gives 09:00 of that day. The offset is read when the test runs, so the expected
		// value follows Rome's summer or winter time on that day.
		return new Timestamp(new DateTime(2026, 12, 16, utcHour, 0).plusHours(Utils.getTimeZoneDiff()).getMillis());
	}

	@Test
	void queueTrafficPerIntervalMergesCallerTypesAndAvailableAgentsIntoTheSameRow() throws Exception {
		// Hourly granularity yields two buckets, and callers of both types and the available
		// agents share one row per bucket.
		List<HT_BETFLAG_001_Row> rows = new HT_BETFLAG_001().getData(token, GranularitySteps.PT1H, DAY);
		assertEquals(2, rows.size());
		HT_BETFLAG_001_Row first = rows.get(0);
		assertEquals(local(8), first.getInterval());
		// The order is received, handled, response time, handling time, fixed-line callers, mobile
		// callers and available agents.
		assertEquals(Arrays.asList(5, 4, 62, 480, 3, 0, 1), Arrays.asList(first.getInterazioniRicevute(), first.getInterazioniGestite(),
				first.getTmpRisposta(), first.getTmpGestione(), first.getNumeriFissi(), first.getNumeriCellulare(), first.getAgentiDisponibili()));
		assertEquals(local(9), rows.get(1).getInterval());
		assertEquals(2, rows.get(1).getAgentiDisponibili());
	}

	@Test
	void callsPerDayAreCountedByCallerType() throws Exception {
		List<HT_BETFLAG_003_Row> rows = new HT_BETFLAG_003_old().getData(token, DAY);
		assertEquals(3, rows.size());
		assertEquals(Arrays.asList("Numeri Fissi", 2, 150), Arrays.asList(rows.get(0).getTipologia(), rows.get(0).getTotChiamate(), rows.get(0).getTotOre()));
		assertEquals(Arrays.asList("Cellulari", 1, 60), Arrays.asList(rows.get(1).getTipologia(), rows.get(1).getTotChiamate(), rows.get(1).getTotOre()));
		assertEquals(Arrays.asList("Outbound", 1, 45), Arrays.asList(rows.get(2).getTipologia(), rows.get(2).getTotChiamate(), rows.get(2).getTotOre()));
	}

	@Test
	void liveAgentCountersSkipTheListedUsersInBothVersions() throws Exception {
		// The current and the _old version must both give the same six counters for the division,
		// so any change to one has to keep it in step with the other.
		for (List<RT_BETFLAG_001_Row> rows : Arrays.asList(new RT_BETFLAG_001().getData("div-1", token), new RT_BETFLAG_001_old().getData("div-1", token))) {
			RT_BETFLAG_001_Row row = rows.get(0);
			assertEquals(Arrays.asList(4, 1, 1, 1, 1, 0), Arrays.asList(row.getLoggati(), row.getDisponibili(), row.getInCoda(),
					row.getInPausa(), row.getInChiamata(), row.getOccupato()));
		}
	}

	@Test
	void todaysQueueTotalsTakeOnlyVoiceObservations() throws Exception {
		// Only one queue row is expected, built from voice observations alone.
		List<RT_BETFLAG_002_Row> rows = new RT_BETFLAG_002().getData("div-1", token);
		assertEquals(1, rows.size());
		RT_BETFLAG_002_Row row = rows.get(0);
		assertEquals(Arrays.asList("Betflag", 7, 6, 1, 2, 3), Arrays.asList(row.getName(), row.getTotRicevute(), row.getTotGestite(),
				row.getTotAbbandonate(), row.getTotInGestione(), row.getTotInAttesa()));
	}
}
