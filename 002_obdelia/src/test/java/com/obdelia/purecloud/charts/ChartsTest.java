/*
 * Checks the chart builders against the fixture set loaded by start("charts") before any test
 * runs, reading both the rows each builder returns and the request bodies recorded by standIn.
 * Expected hour labels are shifted by Utils.getTimeZoneDiff(), so the same fixture data holds
 * whatever offset that method reports. Several tests note standIn.requests().size() before calling
 * a builder and pass it to bodiesSince, so only the requests made by that call are checked.
 */
package com.obdelia.purecloud.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.purecloud.callRecording.Recording_in_out;
import com.obdelia.purecloud.callRecording.Recording_in_out_Row;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalsBCCSI;
import com.obdelia.purecloud.historical.HistoQuery1;
import com.obdelia.purecloud.historical.HistoQuery1Row;
import com.obdelia.purecloud.historical.HistoQuery4;
import com.obdelia.purecloud.historical.HistoQuery4Row;

/**
 * The charts label today's buckets: the fixture's TODAY stands for today's date.
 */
class ChartsTest extends StandInTest {

	/**
	 * LocalDate.toString gives the yyyy-MM-dd text the month chart uses as its bucket label, taken
	 * in the same zone as the midnight built in the day test.
	 */
	private static final String TODAY = LocalDate.now(ZoneId.of("Europe/Rome")).toString();

	@BeforeAll
	static void startStandIn() throws Exception {
		start("charts");
	}

	@Test
	void dayChartFillsTheQuarterHoursOfTodayLessTheOverflow() throws Exception {
		// The recorded request list is shared by all tests of the class, so its size is taken
		// before the call.
		int before = standIn.requests().size();
		// Only buckets with calls are kept; substring(11) drops the leading 10-character date and
		// its separator from the label, leaving the time of day.
		List<String> filled = new Chart1().getData(IntervalsBCCSI.DAY, "div-c").stream().filter(r -> r.getnOffered() > 0)
				.map(r -> r.getQueueName().substring(11) + " " + r.getnOffered() + " " + r.gettHandle() + " " + r.gettAbandon()).collect(Collectors.toList());
		int diff = com.obdelia.purecloud.client.Utils.getTimeZoneDiff();
		// With a diff of 1 the first expected entry reads "09:00:00 5 4 1": 5 offered, handle 4
		// and abandon 1 in that quarter hour.
		assertEquals(Arrays.asList(String.format("%02d:00:00 5 4 1", 8 + diff), String.format("%02d:30:00 2 1 1", 8 + diff),
				String.format("%02d:00:00 3 3 0", 9 + diff), String.format("%02d:30:00 5 5 0", 9 + diff)), filled);
		// Midnight in the Rome zone written in UTC with milliseconds, so with a one-hour offset it
		// reads 23:00:00.000Z of the previous day.
		String midnight = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
				.format(LocalDate.now(ZoneId.of("Europe/Rome")).atStartOfDay(ZoneId.of("Europe/Rome")));
		// Exactly one body sent by the day chart must start its interval at that midnight; on
		// failure the first body sent is shown as the message.
		assertEquals(1, bodiesSince(before, "\"interval\":\"" + midnight + "/").size(), standIn.requests().get(before).body);
		// The month chart reads the same data; its only nonzero bucket is today, labelled by date,
		// with 5 offered.
		assertEquals(Arrays.asList(TODAY + " 5"), new Chart1().getData(IntervalsBCCSI.MONTH, "div-c").stream().filter(r -> r.getnOffered() > 0)
				.map(r -> r.getQueueName() + " " + r.getnOffered()).collect(Collectors.toList()));
	}

	@Test
	void areaChartsSumTheirQueuesAndOnlyTheNewOneDropsClear() throws Exception {
		List<String> areas = new Chart2().getData("div-c").stream().map(r -> r.getAreaName() + " " + r.getnOffered() + " " + r.getPercHandled() + " "
				+ r.getPercAnswered40sec()).collect(Collectors.toList());
		// The help desk's 66.66666666666666 is 2 of 3 as an unrounded double, so any rounding
		// added to the builder changes the expected text.
		assertEquals(Arrays.asList("CDG_RISCHIO DI CREDITO_PRODUZIONE FLUSSI 6 80.0 60.0", "OVERFLOW CDG_RDC_PRODUZIONE FLUSSI 2 50.0 50.0",
				"HELP DESK TECNOLOGICO 3 100.0 66.66666666666666"), areas);
		// Both older variants must return four areas with CLEAR third, holding 5 offered, while
		// the newer Chart2 list above has no CLEAR row.
		for (List<Chart2Row> old : Arrays.asList(new Chart2Old().getData("div-c"), new Chart2OldWA().getData("div-c"))) {
			assertEquals(4, old.size());
			assertEquals("CLEAR 5", old.get(2).getAreaName() + " " + old.get(2).getnOffered());
		}
	}

	@Test
	void halfHourChartSplitsTechnicalAndOverflowQueues() throws Exception {
		List<Chart2RowWD> rows = new Chart2WD().getData("div-c");
		// One row per half hour of the day: 24 × 2 = 48.
		assertEquals(48, rows.size());
		int diff = com.obdelia.purecloud.client.Utils.getTimeZoneDiff();
		// The index is hour times two, plus one for the second half; with a diff of 1, (8+1)*2+1 =
		// 19 is the 09:30 slot and (9+1)*2 = 20 is 10:00.
		Chart2RowWD over = rows.get((8 + diff) * 2 + 1);
		Chart2RowWD tec = rows.get((9 + diff) * 2);
		// The literals are long because list equality compares boxed values, and a Long never
		// equals an Integer holding the same number.
		assertEquals(Arrays.asList(2L, 1L, 1L, 3L, 3L), Arrays.asList(over.getOfferedApp(), over.getRispOverApp(), over.getAbnOverApp(), tec.getOfferedTec(), tec.getRispCodeTec()));
	}

	@Test
	void userHistoryThroughTheSdkSumsTicketsAndRoutingTimes() throws Exception {
		List<HistoQuery1Row> rows = new HistoQuery1().getQuery1Data("div-c", "P1D", new Date());
		assertEquals(2, rows.size());
		HistoQuery1Row row = rows.get(0);
		// Only the first of the two user rows is checked; its three duration figures are
		// concatenated as plain numbers.
		assertEquals("Luca Ferri 180000 600000 1200000", row.getAgentName() + " " + row.getGestioneTicket() + " " + row.getPausa() + " " + row.getInteracting());
	}

	@Test
	void agentAveragesPerIntervalForInboundVoice() throws Exception {
		List<HistoQuery4Row> rows = new HistoQuery4().getData("div-c", token, GranularitySteps.PT30M, new Date());
		HistoQuery4Row row = rows.get(0);
		// percAbn prints as 20.0, so it is a floating value, while the averages print as whole
		// numbers.
		assertEquals("Luca Ferri 4 15 120 20 140 20.0", row.getAgentName() + " " + row.getInterazioniGestite() + " " + row.getTmpMedioRisp() + " "
				+ row.getTmpMedioConv() + " " + row.getTmpMedioACW() + " " + row.getTmpMedioGestione() + " " + row.getPercAbn());
	}

	@Test
	void callLogListsTheAgentsCalls() throws Exception {
		List<Recording_in_out_Row> rows = new Recording_in_out().getData("div-c", token, GranularitySteps.PT30M, new DateTime());
		// The outbound call lists the agent as caller and the dialled address, tel: prefix kept,
		// as callee.
		assertEquals(Arrays.asList("ic-1 inbound Flussi +393331112233 Luca Ferri", "ic-2 outbound Overflow Flussi Marta Conti tel:+393334445566"), rows.stream()
				.map(r -> r.getId() + " " + r.getType() + " " + r.getCoda() + " " + r.getChiamante() + " " + r.getChiamato()).collect(Collectors.toList()));
	}
}
