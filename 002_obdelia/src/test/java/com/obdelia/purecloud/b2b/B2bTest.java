/*
 * Checks the users list, the four historical reports and the five live reports of one tenant
 * against the b2b folder. Several tests also inspect the request bodies recorded since a saved
 * count, to prove that every queue query filters on both queueId and dnis. Expected values come
 * straight from the fixture. For any report that adds TOTALE rows, the tests also fix where those
 * rows fall.
 */
package com.obdelia.purecloud.b2b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.obdelia.StandInTest;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_006;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_006_Row;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_009;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_009_Row;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_010;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_010_Row;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_013;
import com.obdelia.purecloud.b2b.analisi.HT_SIN_REP_013_Row;
import com.obdelia.purecloud.b2b.extra.UsersInfo;
import com.obdelia.purecloud.b2b.extra.UsersInfo_Row;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_006;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_006_Row;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_006_cmb;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_006_cmb_Row;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_009;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_009_Row;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010_Row;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_013;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_013_Row;
import com.obdelia.purecloud.client.GranularitySteps;

class B2bTest extends StandInTest {

	/**
	 * A UTC moment on the fixture day; each historical report is asked for the 30-minute buckets
	 * of the day around it.
	 */
	private static final DateTime DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC);

	@BeforeAll
	static void startStandIn() throws Exception {
		start("b2b");
	}

	/** The filter clauses of each queue and dnis aggregates query sent since before, as read. */
	private static List<String> andClausesSince(int before) {
		// Keeps only the bodies that contain the and-filter written exactly as the client formats
		// it, including the two spaces after the brace. It parses each kept body with Gson and
		// returns the filter's clauses array as JSON text. A body with different whitespace is
		// never picked up.
		return bodiesSince(before, "\"filter\": {  \"type\": \"and\"").stream()
				.map(b -> JsonParser.parseString(b).getAsJsonObject().getAsJsonObject("filter").get("clauses").toString()).collect(Collectors.toList());
	}

	@Test
	void usersAreTheGroupMembersWithTheirSkillNames() throws Exception {
		List<UsersInfo_Row> users = new UsersInfo().getData(token);
		assertEquals(Arrays.asList("b-1", "b-2", "b-4"), users.stream().map(UsersInfo_Row::getId).collect(Collectors.toList()));
		assertEquals("Conti ; Carte", users.get(0).getSkills());
	}

	@Test
	void queueKpisPerIntervalEndWithATotalPerInterval() throws Exception {
		// Counting the requests before the report runs lets andClausesSince look only at the
		// queries this report sends.
		int before = standIn.requests().size();
		List<HT_SIN_REP_006_Row> rows = new HT_SIN_REP_006().getData("div-b2b", token, GranularitySteps.PT30M, DAY);
		List<String> clauses = andClausesSince(before);
		// The non-empty check stops allMatch from passing vacuously when no query matched. Every
		// and-filter must name both queueId and dnis.
		assertTrue(!clauses.isEmpty() && clauses.stream().allMatch(c -> c.contains("\"queueId\"") && c.contains("\"dnis\"")), clauses.toString());
		assertEquals(4, rows.size());
		HT_SIN_REP_006_Row conti = rows.get(0);
		assertEquals(Arrays.asList("Conti", 5, 3, 15, 10, 20, 1, 1), Arrays.asList(conti.getName(), conti.getTotRicevute(), conti.getTotGestite(),
				conti.getTmRisposta(), conti.getTmAttesa(), conti.getMaxAttesa(), conti.getTotDissuase(), conti.getTotOverflow()));
		// Compared as an exact float, so a result such as 19.999 fails.
		assertEquals(20f, conti.getPercAbbPremature());
		// Index 2 is a TOTALE row. Its timeref must equal the first queue's, so each total sits
		// after the queue rows of its own interval.
		HT_SIN_REP_006_Row total = rows.get(2);
		assertEquals(Arrays.asList("TOTALE", conti.getTimeref(), 5, 1, 1), Arrays.asList(total.getName(), total.getTimeref(), total.getTotRicevute(),
				total.getTotAbbUnder5(), total.getTotAbbOver5()));
	}

	@Test
	void timeInStatesKeepsTheNamedBreaksApartAndMergesTheOthers() throws Exception {
		List<HT_SIN_REP_009_Row> rows = new HT_SIN_REP_009().getData("div-b2b", token, GranularitySteps.PT30M, DAY);
		List<String> marta = rows.stream().filter(r -> r.getId().equals("b-2"))
				.map(r -> r.getStato() + " " + r.getTempoTotale() + " " + r.getOccorrenze()).collect(Collectors.toList());
		// The named breaks keep their own rows, in this order, while the others merge under Busy
		// and INTERACTING with their times and occurrences summed.
		assertEquals(Arrays.asList("On Queue 600 2", "Coffee Break 100 1", "Videoterminale 50 1", "Break 30 1", "Busy 60 2", "INTERACTING 120 3"), marta);
		HT_SIN_REP_009_Row onQueue = rows.get(0);
		// Mean, minimum and maximum duration of the first row, checked together so that a swapped
		// getter shows up.
		assertEquals(Arrays.asList(600, 300, 1200), Arrays.asList(onQueue.getDurataMedia(), onQueue.getDurataMinima(), onQueue.getDurataMassima()));
		// A tolerance of 0.001 absorbs floating-point rounding in the percentage.
		assertEquals(80.0, onQueue.getPercTotale(), 0.001);
		// On the next day every segment ended before the window, so none gives a duration.
		HT_SIN_REP_009_Row nextDay = new HT_SIN_REP_009().getData("div-b2b", token, GranularitySteps.PT30M, DAY.plusDays(1)).get(0);
		assertEquals(Arrays.asList(0, 0), Arrays.asList(nextDay.getDurataMinima(), nextDay.getDurataMassima()));
	}

	@Test
	void agentTimesPerIntervalEndWithTotals() throws Exception {
		List<HT_SIN_REP_010_Row> rows = new HT_SIN_REP_010().getData("div-b2b", token, GranularitySteps.PT30M, DAY);
		assertEquals(4, rows.size());
		HT_SIN_REP_010_Row luca = rows.get(0);
		assertEquals(Arrays.asList(1500, 1200, 300, 540, 180, 4, 3), Arrays.asList(luca.getTotLogin(), luca.getTotCoda(), luca.getTotFuoriCoda(),
				luca.getTmpTotConv(), luca.getTmpMedioConv(), luca.getChRicevute(), luca.getChGestite()));
		// The fourth and last row is the TOTALE row that ends the agent rows.
		assertEquals("TOTALE", rows.get(3).getAgente());
	}

	@Test
	void handledConversationsAreCountedUnderTheirWrapUpCode() throws Exception {
		List<HT_SIN_REP_013_Row> rows = new HT_SIN_REP_013().getData("div-b2b", token, GranularitySteps.PT30M, DAY);
		// The first queue is counted only as handled (3) and the second only as dissuaded (2),
		// each under its wrap-up code.
		assertEquals(Arrays.asList(3, 0, 0, 2), Arrays.asList(rows.get(0).getGestite(), rows.get(0).getDissuase(), rows.get(1).getGestite(), rows.get(1).getDissuase()));
		assertEquals("TOTALE", rows.get(3).getName());
	}

	@Test
	void liveQueueBoardAddsObservationsAndWrapUpCounts() throws Exception {
		int before = standIn.requests().size();
		List<RT_SIN_REP_006_Row> rows = new RT_SIN_REP_006().getData("div-b2b", token);
		List<String> clauses = andClausesSince(before);
		assertTrue(!clauses.isEmpty() && clauses.stream().allMatch(c -> c.contains("\"queueId\"") && c.contains("\"dnis\"")), clauses.toString());
		assertEquals(2, rows.size());
		RT_SIN_REP_006_Row conti = rows.get(0);
		assertEquals(Arrays.asList(5, 3, 1, 2, 1, 1, 1), Arrays.asList(conti.getTotRicevute(), conti.getTotGestite(), conti.getTotInGestione(),
				conti.getTotInAttesa(), conti.getTotDissuase(), conti.getTotOverflow(), conti.getTotInACW()));
	}

	@Test
	void callbackCampaignsReportTheirContactsAndAgents() throws Exception {
		int before = standIn.requests().size();
		List<RT_SIN_REP_006_cmb_Row> rows = new RT_SIN_REP_006_cmb().getData("div-b2b", token);
		// Exactly two queries that name the Data_Creazione column must be sent for the callback
		// campaigns.
		assertEquals(2, bodiesSince(before, "\"column\": \"Data_Creazione\"").size());
		assertEquals(1, rows.size());
		// One campaign row is expected, with 8 contacts in total and 2 in progress.
		assertEquals(Arrays.asList("CALLBACK Conti", 8, 2), Arrays.asList(rows.get(0).getName(), rows.get(0).getTotali(), rows.get(0).getInGestione()));
	}

	@Test
	void liveUserStateSwapsStatusAndPresenceOnQueue() throws Exception {
		List<RT_SIN_REP_009_Row> rows = new RT_SIN_REP_009().getData("div-b2b", token);
		assertEquals(Arrays.asList("On Queue IDLE Conti ; Carte", "OFF_QUEUE Coffee Break Conti"),
				rows.stream().map(r -> r.getStatus() + " " + r.getSubstatus() + " " + r.getSkill()).collect(Collectors.toList()));
		// age(900) turns the fixture's AGO-900 stamp into the seconds elapsed by now. The delta of
		// 2 covers the time between the report reading the clock and the assertion.
		assertEquals(age(900), rows.get(0).getStatustime(), 2);
		assertEquals(age(300), rows.get(1).getStatustime(), 2);
	}

	@Test
	void todaysAgentTotalsComeFromPresenceAndTalkTime() throws Exception {
		List<RT_SIN_REP_010_Row> rows = new RT_SIN_REP_010().getData("div-b2b", token);
		RT_SIN_REP_010_Row marta = rows.get(1);
		// Index 1 is the second agent. Login 780 equals on-queue 600 plus off-queue 180, and a
		// conversation total of 120 over 2 handled calls gives the mean of 60.
		assertEquals(Arrays.asList("Marta Conti", 780, 600, 180, 120, 60, 2), Arrays.asList(marta.getAgente(), marta.getTotLogin(), marta.getTotCoda(),
				marta.getTotFuoriCoda(), marta.getTmpTotConv(), marta.getTmpMedioConv(), marta.getChGestite()));
	}

	@Test
	void todaysWrapUpCountsArePerQueue() throws Exception {
		List<RT_SIN_REP_013_Row> rows = new RT_SIN_REP_013().getData("div-b2b", token);
		// One row per queue, in fixture order; each queue's count falls under only one of its two
		// wrap-up counters.
		assertEquals(Arrays.asList("Conti 3 0", "Carte 0 2"),
				rows.stream().map(r -> r.getName() + " " + r.getGestite() + " " + r.getDissuase()).collect(Collectors.toList()));
	}
}
