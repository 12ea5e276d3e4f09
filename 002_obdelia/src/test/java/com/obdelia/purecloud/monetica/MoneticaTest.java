/*
 * Runs the Monetica report builders against the "monetica" fixture set, each test calling one
 * builder and flattening chosen getters into strings so a whole result is compared in one
 * assertion. Historical builders get the inherited token, PT30M granularity and the fixed DAY
 * instant, so their intervals never move with the clock. The live builders take no date;
 * RT_MON_REP_001 is therefore checked with a tolerance, and Realtime1 is also checked through the
 * request bodies it sends.
 */
package com.obdelia.purecloud.monetica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_001;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_001_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_002;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_002_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_003;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_003_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_006;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_006_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_007;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_007_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_008;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_008_Row;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_009;
import com.obdelia.purecloud.monetica.analisi.HT_MON_REP_009_Row;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo;
import com.obdelia.purecloud.monetica.performance.MON_UsersInfo_Row;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_001;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_001_Row;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_002;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_002_Row;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_003;
import com.obdelia.purecloud.monetica.performance.RT_MON_REP_003_Row;
import com.obdelia.purecloud.monetica.performance.Realtime1;
import com.obdelia.purecloud.monetica.performance.Realtime1Row;
import com.obdelia.purecloud.monetica.recording.MON_Recording;
import com.obdelia.purecloud.monetica.recording.MON_Recording_Row;

class MoneticaTest extends StandInTest {

	/**
	 * A fixed UTC instant, so the historical queries ask for the same day whenever the suite runs.
	 */
	private static final DateTime DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC);

	@BeforeAll
	static void startStandIn() throws Exception {
		start("monetica");
	}

	@Test
	void usersAreTheMembersOfTheMoneticaGroup() throws Exception {
		List<MON_UsersInfo_Row> users = new MON_UsersInfo().getData(token);
		// A member's skills are joined with " ; "; a single skill has no separator.
		assertEquals(Arrays.asList("m-1 Carte ; Bancomat", "m-2 Carte"), users.stream().map(u -> u.getId() + " " + u.getSkills()).collect(Collectors.toList()));
	}

	@Test
	void timeInStatesKeepsTheNamedBreaksApartAndMergesTheOthers() throws Exception {
		List<HT_MON_REP_001_Row> rows = new HT_MON_REP_001().getData(token, GranularitySteps.PT30M, DAY);
		// Only rows of the second user are compared; the two named breaks stay as states of their
		// own while other break kinds end under Break, each with its total time and occurrence
		// count.
		assertEquals(Arrays.asList("On Queue 600 2", "Coffee Break 100 1", "Videoterminale 50 1", "Break 30 1", "Busy 60 2", "INTERACTING 120 3"),
				rows.stream().filter(r -> r.getId().equals("m-2")).map(r -> r.getStato() + " " + r.getTempoTotale() + " " + r.getOccorrenze()).collect(Collectors.toList()));
	}

	@Test
	void agentTimesPerIntervalEndWithTotals() throws Exception {
		List<HT_MON_REP_002_Row> rows = new HT_MON_REP_002().getData(token, GranularitySteps.PT30M, DAY);
		// Agent rows come first, then the TOTALE rows; here each TOTALE equals one agent's login
		// and average talk figures.
		assertEquals(Arrays.asList("Luca Ferri 1500 180", "Marta Conti 780 60", "TOTALE 1500 180", "TOTALE 780 60"),
				rows.stream().map(r -> r.getAgente() + " " + r.getTotLogin() + " " + r.getTmpMedioConv()).collect(Collectors.toList()));
	}

	@Test
	void flowOutcomeCountersSplitOperatorAndIvrCalls() throws Exception {
		List<HT_MON_REP_003_Row> rows = new HT_MON_REP_003().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		// Columns are received, handled by an operator, abandoned in opening hours, abandoned
		// within 5 seconds and abandoned outside hours; the first row's 2 received split into 1
		// handled and 1 abandoned.
		assertEquals(Arrays.asList("2 1 1 1 0", "1 0 1 0 1", "1 0 1 0 1"), rows.stream().map(r -> r.getRicevute() + " " + r.getGestiteOpr() + " "
				+ r.getAbnInOrario() + " " + r.getAbnUnder5() + " " + r.getAbnFuoriOrario()).collect(Collectors.toList()));
	}

	@Test
	void queueCountersEndWithTotalsHoldingIvrEntriesAndClosedHoursAbandons() throws Exception {
		List<HT_MON_REP_006_Row> rows = new HT_MON_REP_006().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		// The Carte row has 0 entries while the first TOTALE holds 3 and a closed-hours abandon,
		// so those counters exist only at total level; the second TOTALE comes from an interval
		// with nothing but that abandon.
		assertEquals(Arrays.asList("Carte 0 2 1 1 0", "TOTALE 3 2 1 1 1", "TOTALE 1 0 0 0 1"), rows.stream().map(r -> r.getName() + " " + r.getEntrate() + " "
				+ r.getOfferte() + " " + r.getGestite() + " " + r.getAbnInOrario() + " " + r.getAbnFuoriOrario()).collect(Collectors.toList()));
	}

	@Test
	void dnisCountersGoUnderTheServiceQueue() throws Exception {
		List<HT_MON_REP_007_Row> rows = new HT_MON_REP_007().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		assertEquals(1, rows.size());
		// The int literals box to Integer, so these getters must stay int-valued for the list
		// comparison to hold.
		assertEquals(Arrays.asList("Servizio Clienti", 2, 1, 1, 1), Arrays.asList(rows.get(0).getName(), rows.get(0).getOfferte(), rows.get(0).getGestiteUnder30(),
				rows.get(0).getAbnInOrario(), rows.get(0).getAbnUnder10()));
	}

	@Test
	void cashAdvanceCountersKeepIvrOnlyIntervals() throws Exception {
		List<HT_MON_REP_008_Row> rows = new HT_MON_REP_008().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		// The second row has 1 entry and nothing offered, an interval reached only in the IVR, and
		// it is still reported.
		assertEquals(Arrays.asList("3 2 1 1", "1 0 0 0"), rows.stream().map(r -> r.getEntrate() + " " + r.getOfferte() + " " + r.getGestite() + " "
				+ r.getAbnInOrario()).collect(Collectors.toList()));
	}

	@Test
	void callbackStatisticsPerDay() throws Exception {
		List<HT_MON_REP_009_Row> rows = new HT_MON_REP_009().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		// Days come newest first; substring(0, 10) keeps the date part of the timeref text.
		assertEquals(Arrays.asList("2026-12-16 2 1 0 0 88320", "2026-12-15 0 0 1 0 0"), rows.stream().map(r -> r.getTimeref().toString().substring(0, 10) + " "
				+ r.getTotCMB() + " " + r.getEvase() + " " + r.getNumErrato() + " " + r.getNonEvase() + " " + r.getTmEvasione()).collect(Collectors.toList()));
	}

	@Test
	void liveAgentStatus() throws Exception {
		List<RT_MON_REP_001_Row> rows = new RT_MON_REP_001().getData(token);
		assertEquals(Arrays.asList("On Queue INTERACTING", "OFF_QUEUE Lunch"), rows.stream().map(r -> r.getStatus() + " " + r.getSubstatus()).collect(Collectors.toList()));
		// Status time depends on the current clock, so it is compared with age(900) within a
		// tolerance of 2.
		assertEquals(age(900), rows.get(0).getStatustime(), 2);
		assertEquals(age(300), rows.get(1).getStatustime(), 2);
	}

	@Test
	void todaysAgentTotals() throws Exception {
		List<RT_MON_REP_002_Row> rows = new RT_MON_REP_002().getData(token);
		assertEquals(Arrays.asList("Luca Ferri 1200 3 4", "Marta Conti 600 2 2"), rows.stream().map(r -> r.getAgente() + " " + r.getTotCoda() + " "
				+ r.getChGestite() + " " + r.getChRicevute()).collect(Collectors.toList()));
	}

	@Test
	void liveQueueBoardRenamesCallbackQueuesAndTakesCampaignCounts() throws Exception {
		List<RT_MON_REP_003_Row> rows = new RT_MON_REP_003().getData("div-mon", token);
		RT_MON_REP_003_Row carte = rows.get(0);
		// Nine counters of the first queue row, from calls waiting through abandons, in getter
		// order.
		assertEquals(Arrays.asList(2, 1, 3, 1, 1, 1, 5, 3, 2), Arrays.asList(carte.getChiamateInCoda(), carte.getChiamateInConv(), carte.getOperatoriAttivi(),
				carte.getOperatoriNotResponding(), carte.getOperatoriInPausa(), carte.getOperatoriInPCM(), carte.getChiamateEntrate(), carte.getRisposte(), carte.getChiamateAbbandonate()));
		// The second queue is a callback queue shown under a new name, flagged as cmb, with 6
		// callbacks still to handle.
		assertEquals(Arrays.asList("Servizio CMB Prepagata", true, 6), Arrays.asList(rows.get(1).getName(), rows.get(1).isCmb(), rows.get(1).getCmbDaGestire()));
	}

	@Test
	void agentBoardThroughTheSdkKeepsTheDivisionsUsers() throws Exception {
		int before = standIn.requests().size();
		List<Realtime1Row> rows = new Realtime1().getQuery1Data("div-mon");
		// The agent board must send two bodies filtered to inbound voice; the needle copies the
		// compact JSON where the direction clause ends and the media type clause begins.
		assertEquals(2, bodiesSince(before, "\"inbound\"},{\"type\":\"dimension\",\"dimension\":\"mediaType\",\"operator\":\"matches\",\"value\":\"voice\"}").size());
		// Both agents show the same worked time, 00:38:00, formatted as hh:mm:ss.
		assertEquals(Arrays.asList("Luca Ferri On Queue INTERACTING 00:38:00", "Marta Conti Break OFF_QUEUE 00:38:00"), rows.stream()
				.map(r -> r.getAgentName() + " " + r.getStatus() + " " + r.getSubstate() + " " + r.getTotTempoLavorato()).collect(Collectors.toList()));
	}

	@Test
	void recordingsListTheAgentsVoiceCalls() throws Exception {
		List<MON_Recording_Row> rows = new MON_Recording().getData("div-mon", token, GranularitySteps.PT30M, DAY);
		assertEquals(1, rows.size());
		MON_Recording_Row row = rows.get(0);
		assertEquals(Arrays.asList("mc-1", "Carte", "+393331112233", "Luca Ferri", "inbound"), Arrays.asList(row.getId(), row.getCoda(), row.getChiamante(), row.getChiamato(), row.getType()));
		// Only the end of the note is compared, since the text before the closing bracket is not
		// fixed.
		assertTrue(row.getNote().endsWith("] Blocco carta"));
	}
}
